/*
 * A tap at (0, 0.1) followed by one DOWN leaves selection 2 with state still 3, so that tap
 * changes the selection without opening anything. Taps then open states 4 and 9, and the top-right
 * tap returns to 3 from each.
 */
package ixroza;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTapsTest {
    @Test
    public void tapsOpenTheButtonsAndHomeComesBack() throws Exception {
        Emulator.start();
        Emulator.tap(0.0f, 0.1f);
        Emulator.key(Canvas.DOWN);
        Emulator.awaitSelection(2);
        assertEquals(3, GameState.state);
        Emulator.tap(-0.75f, -0.7f);
        Emulator.awaitState(4);
        Emulator.tap(0.9f, -0.85f);
        Emulator.awaitState(3);
        Emulator.tap(0.9f, 0.54f);
        Emulator.awaitState(9);
        Emulator.tap(0.9f, -0.85f);
        Emulator.awaitState(3);
    }
}
