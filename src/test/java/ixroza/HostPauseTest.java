/*
 * Calls the host's pauseApp while the starting state 3 shows and expects state 7.
 */
package ixroza;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HostPauseTest {
    @Test
    public void hostPausingTheMainMenuTurnsToHelp() throws Exception {
        Emulator.start();
        MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
        Emulator.awaitState(7);
    }
}
