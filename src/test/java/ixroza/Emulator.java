/*
 * Runs the MIDlet headless in MicroEmulator, keeps its MIDlet and GameCanvas in static fields, and
 * sends keys and taps through its DisplayAccess. Each wait polls every 5 ms for up to 20 seconds,
 * then fails naming the current GameState.state. start() must come first, since the other helpers
 * use midlet.
 */
package ixroza;

import static org.junit.Assert.fail;

import java.util.Random;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// Starts the MIDlet in MicroEmulator (one per test class: each runs in its own JVM) and drives it as the host does.
final class Emulator {
    static MIDlet midlet;
    static GameCanvas canvas;

    static void start() throws Exception {
        // Record stores are kept in memory, and the system class loader lets the tests read the
        // MIDlet's own static fields.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ixroza.Xmasskii"});
        // The poll also sets midlet, and it keeps waiting until the canvas itself is current.
        await("the MIDlet's canvas", () -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
                && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        awaitState(3);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void key(int action) {
        // Negative values go out as raw key codes; other values are game actions that the canvas
        // maps to key codes.
        int code = action < 0 ? action : canvas.getKeyCode(action);
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
    }

    static void tap(float x, float y) {
        DisplayAccess display = display();
        // Normalised coordinates are converted to pixels, and a press and release at one point
        // make one tap.
        display.pointerPressed(InputHandler.toPixelX(x), InputHandler.toPixelY(y));
        display.pointerReleased(InputHandler.toPixelX(x), InputHandler.toPixelY(y));
    }

    static void play(int seed) throws Exception {
        // Seeding before the tap makes a run's random layout repeat for each seed.
        GameState.random = new Random(seed);
        tap(-0.75f, -0.4f);
        awaitState(5);
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (done.call()) {
                return;
            }
        }
        fail("timed out waiting for " + what + "; state " + GameState.state);
    }

    static void awaitState(int state) throws Exception {
        await("state " + state, () -> GameState.state == state);
    }

    static void awaitSelection(int selection) throws Exception {
        await("selection " + selection, () -> canvas.selection == selection);
    }

    static void awaitLauncher() throws Exception {
        await("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
