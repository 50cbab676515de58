/*
 * Starts a seed 1 run and records the first gift's frame as its kind. It expects a burst to score
 * 100 plus three times that kind (kind 2 gives 106), frame 13 after pickup, and a respawn ahead of
 * the hero.
 */
package ixroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GiftsTest {
    @Test
    public void touchingAGiftScoresItAndGiftsComeBackAhead() throws Exception {
        Emulator.start();
        Emulator.play(1);
        Flake first = Emulator.canvas.giftSprites[0];
        int kind = first.frame;
        Emulator.await("a star burst", () -> Emulator.canvas.particlesActive);
        assertEquals(100 + 3 * kind, Emulator.canvas.score);
        assertEquals(13, first.frame);
        Emulator.await("the gift back", () -> Emulator.canvas.respawnCount > 0);
        assertTrue(first.frame < 12 && first.x > Emulator.canvas.hero.x);
    }
}
