import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Two phones over BlueCove's emulated Bluetooth: the headless MIDlet's canvas on the default
 * device, and a second GameCanvas made and driven on a thread with an emulated device of its own.
 */
final class TwoPhones {

    /**
     * Static: the emulator's server starts once per JVM and serves every test.
     */
    private static boolean emulatorStarted;

    final GameCanvas host;
    final GameCanvas guest;
    /**
     * One thread, so the guest's thread-local emulated device stays bound to every guest call.
     */
    private final ExecutorService guestDevice = Executors.newSingleThreadExecutor();
    private BluetoothLink linked;

    TwoPhones() throws Exception {
        if (!emulatorStarted) {
            EmulatorTestsHelper.startInProcessServer();
            EmulatorTestsHelper.useThreadLocalEmulator();
            // Threads that the game starts itself, such as the host's ConnectionThread, take this device.
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
            emulatorStarted = true;
        }
        final start midlet = Phones.startMidlet();
        this.host = midlet.canvas;
        this.guest = this.onGuest(() -> {
            // This thread gets an emulated device of its own, apart from the host's.
            EmulatorTestsHelper.useThreadLocalEmulator();
            // Made on the guest's thread, so it uses the device bound there.
            return new GameCanvas(midlet, false);
        });
        Phones.waitFor(() -> this.guest.state == 1);
        // Zvuky off: MicroEmulator keeps its players in a list without a lock, and a sound ending
        // while the next test restarts the MIDlet can break its teardown.
        this.host.soundOn = false;
        this.guest.soundOn = false;
    }

    <T> T onGuest(final Callable<T> action) throws Exception {
        // Blocks until the guest's thread has run the action; what it throws comes back wrapped.
        return this.guestDevice.submit(action).get();
    }

    /** Presses the keys on the phone, the guest's on its own device's thread. */
    void press(final GameCanvas phone, final int... gameActions) throws Exception {
        for (final int gameAction : gameActions) {
            this.key(phone, phone.getKeyCode(gameAction));
        }
    }

    void key(final GameCanvas phone, final int keyCode) throws Exception {
        if (phone == this.guest) {
            this.onGuest(() -> {
                Phones.key(phone, keyCode);
                return null;
            });
        } else {
            Phones.key(phone, keyCode);
        }
    }

    /** Moves the phone's cursor to the square by arrow keys. */
    void cursorTo(final GameCanvas phone, final int col, final int row) throws Exception {
        // Column first, then row, one square per press.
        while (phone.selCol != col) {
            this.press(phone, phone.selCol < col ? Canvas.RIGHT : Canvas.LEFT);
        }
        while (phone.selRow != row) {
            this.press(phone, phone.selRow < row ? Canvas.DOWN : Canvas.UP);
        }
    }

    /** Accepts the phone's army and puts its flag and its trap on the squares of its own rows. */
    void placeFlagAndTrap(final GameCanvas phone, final int flagCol, final int flagRow, final int trapCol, final int trapRow) throws Exception {
        // Fire accepts the rolled army; the next two Fires place the flag and then the trap.
        this.press(phone, Canvas.FIRE);
        this.cursorTo(phone, flagCol, flagRow);
        this.press(phone, Canvas.FIRE);
        this.cursorTo(phone, trapCol, trapRow);
        this.press(phone, Canvas.FIRE);
    }

    /** Both phones put the flag and the trap on their back row; the host then has the first turn. */
    void setUpArmies() throws Exception {
        this.placeFlagAndTrap(this.host, 0, 5, 1, 5);
        this.placeFlagAndTrap(this.guest, 0, 5, 1, 5);
        this.waitForTurn(this.host);
    }

    /** Waits until the phone's turn has begun: beginTurn sets its hint and then starts its timer. */
    void waitForTurn(final GameCanvas phone) {
        final GameCanvas other = phone == this.host ? this.guest : this.host;
        // The other phone must have reached state 41 too.
        Phones.waitFor(() -> phone.state == 40 && other.state == 41 && phone.hintIndex == (phone.asServer ? 5 : 0) && phone.timer != null);
    }

    /** The phone on turn marks its piece and moves it; the turn then passes to the other phone. */
    void move(final GameCanvas phone, final int col, final int row, final int toCol, final int toRow) throws Exception {
        final GameCanvas other = phone == this.host ? this.guest : this.host;
        this.cursorTo(phone, col, row);
        this.press(phone, Canvas.FIRE);
        this.cursorTo(phone, toCol, toRow);
        this.press(phone, Canvas.FIRE);
        this.waitForTurn(other);
    }

    /** The host opens a server, the guest finds it in its list and connects; both roll an army. */
    void link() throws Exception {
        // Fire on the host's menu opens the server.
        Phones.press(this.host, Canvas.FIRE);
        // the guest looks for the host once the host's listener has its notifier
        Phones.waitFor(() -> this.host.link.notifier != null);
        // Up first: after a game the guest's bar still stands on its second item
        this.press(this.guest, Canvas.UP, Canvas.DOWN, Canvas.FIRE);
        Phones.waitFor(() -> this.guest.state == 30);
        // Called on the test thread, so this is the host's device name as the guest's search lists
        // it.
        final int index = Arrays.asList(this.guest.peerNames).indexOf(LocalDevice.getLocalDevice().getFriendlyName());
        assertTrue(Arrays.toString(this.guest.peerNames), index >= 0);
        for (int i = 0; i < index; i++) {
            this.press(this.guest, Canvas.DOWN);
        }
        this.press(this.guest, Canvas.FIRE);
        // Kept so dropLink can tell whether the guest still holds this same link.
        this.linked = this.guest.link;
        // randomizeBoard sets state 98 first, clears rows 2 to 5 and then fills rows 4 and 5
        try {
            Phones.waitFor(() -> this.host.state == 98 && this.guest.state == 98
                    && this.host.pieceType[0][2] == -1 && this.host.pieceType[5][5] != -1
                    && this.guest.pieceType[0][2] == -1 && this.guest.pieceType[5][5] != -1);
        } catch (final AssertionError e) {
            // States and the peer list go into the failure, since a wrong pick shows only as a
            // timeout.
            throw new AssertionError("host in state " + this.host.state + ", guest in " + this.guest.state + " after picking " + index + " of " + Arrays.toString(this.guest.peerNames), e);
        }
    }

    /**
     * The guest drops the link, as a phone that goes away does, and both phones go back to the menu;
     * the guest's emulated device then goes away too.
     */
    void dropLink() throws Exception {
        // Returns at once when the guest is already gone, as after a test that called this itself.
        if (this.guestDevice.isShutdown()) {
            return;
        }
        // Only while the guest holds the link made here; after * ends a game, the guest has a new
        // one.
        if (this.linked != null && this.guest.link == this.linked) {
            // Both streams and the connection are closed, as when a phone goes out of range.
            this.linked.inputStream.close();
            this.linked.outputStream.close();
            this.linked.connection.close();
            Phones.waitFor(() -> this.host.state == 1 && this.guest.state == 1 && this.guest.link != this.linked);
        }
        this.onGuest(() -> {
            // The stack is thread-local, so it is shut down on the guest's thread.
            BlueCoveImpl.shutdownThreadBluetoothStack();
            return null;
        });
        // No further guest calls can run after this.
        this.guestDevice.shutdown();
    }
}
