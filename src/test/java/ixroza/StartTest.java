/*
 * Checks that the selection is already 3 once start() has reached state 3.
 */
package ixroza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLeadsToMainMenuWithPlaySelected() throws Exception {
        Emulator.start();
        assertEquals(3, Emulator.canvas.selection);
    }
}
