/*
 * Starting from selection 3, keys move over the items and FIRE opens them. Returning with key -7
 * resets the selection to 3, and DOWN past 5 wraps to 2 (3, 4, 5, then 2). FIRE on 2 gives state
 * 9, and FIRE on 5 ends the MIDlet so the launcher returns.
 */
package ixroza;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuKeysTest {
    @Test
    public void keysMoveOverTheItemsAndFireOpensThem() throws Exception {
        Emulator.start();
        Emulator.key(Canvas.DOWN);
        Emulator.awaitSelection(4);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(4);
        Emulator.key(-7);
        Emulator.awaitState(3);
        Emulator.awaitSelection(3);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.awaitSelection(5);
        Emulator.key(Canvas.DOWN);
        Emulator.awaitSelection(2);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(9);
        Emulator.key(-7);
        Emulator.awaitState(3);
        Emulator.key(Canvas.UP);
        Emulator.awaitSelection(2);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.key(Canvas.DOWN);
        Emulator.awaitSelection(5);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitLauncher();
    }
}
