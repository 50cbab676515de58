/*
 * Two tests share one emulator started once before the class. Each plays seed 1 until state 8,
 * checks that the score grew by frameCount, retries, and finishes in state 3, where the next
 * play() must begin.
 */
package ixroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        game = Emulator.canvas;
    }

    @Test
    public void fallingEndsTheRunWithTheDistanceAddedAndTapsRetryOrGoHome() throws Exception {
        Emulator.play(1);
        Emulator.await("distance 105", () -> game.frameCount >= 105);
        // The score is read mid-run, so the later check isolates the distance added when the run
        // ends.
        int gifts = game.score;
        Emulator.awaitState(8);
        Emulator.await("the distance added", () -> game.score == gifts + game.frameCount);
        Emulator.tap(0.6f, -0.5f);
        Emulator.awaitState(5);
        assertEquals(0, game.score);
        Emulator.awaitState(8);
        Emulator.tap(-0.6f, -0.5f);
        Emulator.awaitState(3);
    }

    @Test
    public void hittingTheSideOfAPlatformEndsTheRunAndKeysRetryOrGoHome() throws Exception {
        Emulator.play(1);
        Emulator.await("the hero on the first platform", () -> game.frameCount > 30 && !game.hero.airborne);
        Emulator.key(-7);
        Emulator.awaitState(11);
        // While the run is paused, the hero is moved to the y of the ground sprite lying between x
        // -0.95 and -0.6, so resuming ends the run before frame 60.
        for (int i = 0; i < game.groundSprites.length; ++i) {
            if (game.groundSprites[i].x > -0.95f && game.groundSprites[i].x < -0.6f) {
                game.hero.y = game.groundSprites[i].y;
            }
        }
        int gifts = game.score;
        Emulator.tap(0.0f, -0.3f);
        Emulator.await("the distance added", () -> game.score == gifts + game.frameCount);
        assertTrue(GameState.state == 8 && game.frameCount < 60);
        // Two RIGHT presses move the selection to 2, where FIRE retries. Later, LEFT to 1 and FIRE
        // goes back to state 3.
        Emulator.key(Canvas.RIGHT);
        Emulator.key(Canvas.RIGHT);
        Emulator.awaitSelection(2);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(5);
        Emulator.awaitState(8);
        Emulator.key(Canvas.LEFT);
        Emulator.awaitSelection(1);
        Emulator.key(Canvas.FIRE);
        Emulator.awaitState(3);
    }
}
