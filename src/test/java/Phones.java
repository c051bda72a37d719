import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window and drives its canvas by keys, as a
 * user does.
 */
final class Phones {

    static final int STAR = 42;

    /** Ends the MIDlet that runs, if one does, and starts a new one up to its main menu. */
    static start startMidlet() {
        if (MIDletBridge.getCurrentMIDlet() instanceof start) {
            MIDletBridge.getCurrentMIDlet().notifyDestroyed();
        }
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "start"});
        final start midlet = (start) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> midlet.v != null && midlet.v.state == 1);
        return midlet;
    }

    static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void press(final GameCanvas canvas, final int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }
}
