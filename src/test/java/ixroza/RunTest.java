/*
 * Seeds random and starts with FIRE instead of Emulator.play's tap. It then waits for the hero to
 * land after frame 30 and run to frame 60 while still in state 5.
 */
package ixroza;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RunTest {
    @Test
    public void heroLandsOnTheFirstPlatformAndRuns() throws Exception {
        Emulator.start();
        GameState.random = new Random(1);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(5);
        Emulator.await("the hero on the first platform", () -> Emulator.canvas.frameCount > 30 && !Emulator.canvas.hero.airborne);
        Emulator.await("distance 60", () -> Emulator.canvas.frameCount >= 60);
        assertEquals(5, GameState.state);
    }
}
