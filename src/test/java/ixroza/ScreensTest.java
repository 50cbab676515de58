/*
 * From state 3, key -7 opens state 11. Taps open states 7 and 4, and the top-right tap returns to
 * 11 from each, not to 3.
 */
package ixroza;

import org.junit.Test;

public class ScreensTest {
    @Test
    public void helpAndHighScoreOpenFromThePauseMenuAndHomeGoesBackToIt() throws Exception {
        Emulator.start();
        Emulator.key(-7);
        Emulator.awaitState(11);
        Emulator.tap(0.8f, -0.12f);
        Emulator.awaitState(7);
        Emulator.tap(0.9f, -0.85f);
        Emulator.awaitState(11);
        Emulator.tap(0.0f, -0.6f);
        Emulator.awaitState(4);
        Emulator.tap(0.9f, -0.85f);
        Emulator.awaitState(11);
    }
}
