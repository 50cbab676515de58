/*
 * Starts a run with FIRE and pauses it three ways: by a tap, by key -7 and by showing another
 * Displayable. Each time it checks for the paused state 11, then goes home to state 3.
 */
package ixroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseButtonSoftKeyOrHidingOpenThePauseMenuWhichStopsTheRun() throws Exception {
        Emulator.start();
        GameCanvas game = Emulator.canvas;
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(5);
        Emulator.tap(0.85f, 0.85f);
        Emulator.awaitState(11);
        // frameCount is saved so the check after the panel slide proves the run stays stopped
        // while paused.
        int distance = game.frameCount;
        Emulator.tap(0.8f, -0.81f);
        Emulator.await("the settings panel out", () -> game.panelOffset == -2.0f && game.panelVelocity == 0.0f);
        assertEquals(distance, game.frameCount);
        // The tap at (0.8, 0.2) leaves sound on while the panel is out, and turns it off after the
        // panel returns to offset 0.
        Emulator.tap(0.8f, 0.2f);
        Emulator.tap(0.8f, -0.81f);
        Emulator.await("the settings panel in", () -> game.panelOffset == 0.0f);
        assertTrue(GameState.soundEnabled);
        Emulator.tap(0.8f, 0.2f);
        Emulator.await("sound off", () -> !GameState.soundEnabled);
        Emulator.tap(0.0f, -0.3f);
        Emulator.awaitState(5);
        Emulator.key(-7);
        Emulator.awaitState(11);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(5);
        Display.getDisplay(Emulator.midlet).setCurrent(new Form("host"));
        Emulator.awaitState(11);
        Display.getDisplay(Emulator.midlet).setCurrent(game);
        Emulator.tap(0.8f, -0.44f);
        Emulator.awaitState(3);
    }
}
