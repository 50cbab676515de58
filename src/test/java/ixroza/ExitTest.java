/*
 * Taps the exit point on the starting screen and expects the host's launcher to take over.
 */
package ixroza;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitButtonEndsTheMidletAndTheHostTakesBackTheScreen() throws Exception {
        Emulator.start();
        Emulator.tap(0.9f, 0.84f);
        Emulator.awaitLauncher();
    }
}
