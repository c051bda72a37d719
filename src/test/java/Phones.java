import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator without a window and drives its canvas by keys, as a
 * user does.
 */
final class Phones {

    /**
     * The key code of '*', as Canvas.KEY_STAR.
     */
    static final int STAR = 42;

    /** Ends the MIDlet that runs, if one does, and starts a new one up to its main menu. */
    static start startMidlet() {
        // A MIDlet left by an earlier test ends before the next one starts.
        if (MIDletBridge.getCurrentMIDlet() instanceof start) {
            MIDletBridge.getCurrentMIDlet().notifyDestroyed();
        }
        // Record stores are kept in memory, not on disk.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "start"});
        final start midlet = (start) MIDletBridge.getCurrentMIDlet();
        // main returns before start-up is done; state 1 is the menu.
        waitFor(() -> midlet.canvas != null && midlet.canvas.state == 1);
        return midlet;
    }

    static void waitFor(final BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 s.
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
        key(canvas, canvas.getKeyCode(gameAction));
    }

    /**
     * The shown canvas gets the key on the emulator's event thread, as from the phone's keypad: the
     * emulator's repaint queue is not safe against paints from another thread at the same time.
     */
    static void key(final GameCanvas canvas, final int keyCode) {
        // A canvas that is not shown gets the key directly on the caller's thread.
        if (!canvas.isShown()) {
            canvas.keyPressed(keyCode);
            return;
        }
        // Whatever the event thread throws is carried back and rethrown on the test thread.
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        canvas.midlet.display.callSerially(() -> {
            try {
                canvas.keyPressed(keyCode);
            } catch (final Throwable e) {
                thrown[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("key not handled", done.await(20, TimeUnit.SECONDS));
        } catch (final InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }
}
