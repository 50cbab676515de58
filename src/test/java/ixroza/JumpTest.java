/*
 * Shares the canvas's hero, plays seed 1 and waits for the hero to land with no jumps counted.
 * pauseAndExpectJumps pauses with key -7 so the count can be read while the run is frozen. The
 * test checks that a tap and FIRE each jump, that a third input adds none, and that no second jump
 * is taken past the top of a jump.
 */
package ixroza;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class JumpTest {
    static Entity hero;

    static void play() throws Exception {
        Emulator.play(1);
        awaitLanded();
    }

    static void awaitLanded() throws Exception {
        Emulator.await("the hero on a platform", () -> Emulator.canvas.frameCount > 30 && hero.jumps == 0 && !hero.airborne);
    }

    static void pauseAndExpectJumps(int jumps) throws Exception {
        Emulator.key(-7);
        Emulator.awaitState(11);
        assertEquals(jumps, hero.jumps);
    }

    @Test
    public void fireOrTapJumpsAndOnceMoreOnlyWhileRising() throws Exception {
        Emulator.start();
        hero = Emulator.canvas.hero;
        play();
        Emulator.tap(0.0f, 0.0f);
        Emulator.await("a jump", () -> hero.jumps == 1);
        Emulator.tap(0.0f, 0.0f);
        Emulator.await("a second jump", () -> hero.jumps == 2);
        Emulator.tap(0.0f, 0.0f);
        Emulator.key(Canvas.FIRE);
        pauseAndExpectJumps(2);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(5);
        awaitLanded();
        Emulator.key(Canvas.FIRE);
        Emulator.await("a jump", () -> hero.jumps == 1);
        Emulator.key(Canvas.FIRE);
        Emulator.await("a second jump", () -> hero.jumps == 2);
        pauseAndExpectJumps(2);
        Emulator.tap(0.8f, -0.44f);
        Emulator.awaitState(3);
        play();
        Emulator.key(Canvas.FIRE);
        // Speed at or below zero marks the top of the jump, after which FIRE and a tap leave the
        // count at 1.
        Emulator.await("the top of a jump", () -> hero.jumps == 1 && hero.speed <= 0.0f);
        Emulator.key(Canvas.FIRE);
        Emulator.tap(0.0f, 0.0f);
        pauseAndExpectJumps(1);
    }
}
