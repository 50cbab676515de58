/*
 * Plays two seeded runs and checks that only the higher score is stored in ScoreStore and shown as
 * bestScore, then taps into state 4.
 */
package ixroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BestScoreTest {
    /**
     * Returns the canvas score once the run reaches state 8 and a tap brings back state 3.
     */
    static int run(int seed) throws Exception {
        Emulator.play(seed);
        Emulator.awaitState(8);
        Emulator.tap(-0.6f, -0.5f);
        Emulator.awaitState(3);
        return Emulator.canvas.score;
    }

    @Test
    public void aRunBeatingTheBestSavesItAndTheHighScoreScreenShowsIt() throws Exception {
        Emulator.start();
        int best = run(0);
        assertEquals(best, new ScoreStore().loadScore(0));
        assertTrue(run(13) < best);
        assertEquals(best, new ScoreStore().loadScore(0));
        assertEquals(best, Emulator.canvas.bestScore);
        Emulator.tap(-0.75f, -0.7f);
        Emulator.awaitState(4);
    }
}
