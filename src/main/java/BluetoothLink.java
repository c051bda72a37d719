/*
 * Finds nearby Bluetooth devices, lets the game pick one, and hands the link to a
 * ConnectionThread. A host calls startThread to wait for a peer; a joining player calls
 * startInquiry, whose inquiryCompleted callback fills the game's peer list, then connectToDevice,
 * whose service search leads to servicesDiscovered and the client side of the thread. The thread
 * and this class share the connection, notifier and stream fields. Failures set the game's state
 * and redraw its main menu or peer list.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothLink implements DiscoveryListener {

    GameCanvas game;
    LocalDevice localDevice;
    DiscoveryAgent discoveryAgent;
    StreamConnection connection;
    StreamConnectionNotifier notifier;

    String serviceUuid = "6c6c6c6c6c6c6c6c6c6c6c6c6c6c6100";
    ConnectionThread listenerThread;
    InputStream inputStream;
    OutputStream outputStream;

    public BluetoothLink(GameCanvas game) {

        // If the device can't be made discoverable the app exits; exitApp is called on the
        // parameter because the field may not be set yet.
        try {
            this.localDevice = LocalDevice.getLocalDevice();
            this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            this.game = game;
            this.listenerThread = new ConnectionThread(this);
        } catch (final Exception e) {
            game.exitApp();
        }
    }

    final void startThread() {
        this.listenerThread.isHost = true;
        this.listenerThread.start();
    }

    final void startInquiry() {
        try {
            this.discoveryAgent = this.localDevice.getDiscoveryAgent();
            this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (final Exception e) {
            // no inquiry runs, so no callback comes: back to the menu
            this.game.state = 1;
            this.game.drawMainMenu();
        }
    }

    /**
     * index refers to the array built by getDeviceNames, which reads the same cached list, so that
     * list's order must not change between the two calls.
     */
    final void connectToDevice(final int index) {

        // after a failed connect the list is kept but the link is new: the phone's agent holds the cache
        this.discoveryAgent = this.localDevice.getDiscoveryAgent();
        final RemoteDevice[] devices = this.discoveryAgent.retrieveDevices(DiscoveryAgent.CACHED);
        final UUID[] uuids = {
                new UUID(this.serviceUuid, false)
        };

        try {
            this.discoveryAgent.searchServices(null, uuids, devices[index], this);
        } catch (final Exception e) {
            this.game.state = 30;
            this.game.drawPeerList();
        }

    }

    private String[] getDeviceNames() {
        // When the friendly-name lookup fails the slot gets "?" plus the device address, so every
        // slot in the array is filled.
        final RemoteDevice[] devices = this.discoveryAgent.retrieveDevices(DiscoveryAgent.CACHED);
        final String[] names = new String[devices.length];
        for (int i = 0; i <= devices.length - 1; i++) {
            try {
                names[i] = devices[i].getFriendlyName(false);
            } catch (final Exception e) {
                names[i] = "?" + devices[i].getBluetoothAddress();
            }
        }
        return names;
    }

    public final void deviceDiscovered(final RemoteDevice device, final DeviceClass dc) {
    }

    public final void inquiryCompleted(final int discType) {

        try {
            // Devices come from the agent's cached list, since deviceDiscovered keeps nothing; an
            // empty list returns to the main menu.
            final RemoteDevice[] devices = discoveryAgent.retrieveDevices(DiscoveryAgent.CACHED);

            if (devices.length < 1) {
                game.state = 1;
                game.drawMainMenu();
                return;
            }

            game.peerNames = getDeviceNames();
            // The panel is as wide as the screen and one font line tall per peer, e.g. 4 peers
            // with a 16-pixel font give a 64-pixel panel.
            game.panelImage = game.scaleImage(game.panelBackground, game.getWidth(), game.painter.getFont().getHeight() * game.peerNames.length, game.useAlpha);
            game.state = 30;
            game.listSelected = 0;
            game.drawPeerList();

        } catch (final Exception e) {
            game.state = 1;
            game.drawMainMenu();
        }
    }

    public final void serviceSearchCompleted(final int transID, final int respCode) {
        // any outcome but a completed search returns to the peer list
        if (respCode != SERVICE_SEARCH_COMPLETED) {
            game.state = 30;
            game.drawPeerList();
        }
    }

    public final void servicesDiscovered(final int transID, final ServiceRecord[] records) {
        try {
            // Only the first record is used; an empty array throws and returns to the peer list.
            final String connectionURL = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            this.listenerThread.remoteAddress = connectionURL;
            this.listenerThread.isHost = false;
            // run is called directly, so the client connection and its read loop run on this
            // callback's thread until the link ends.
            this.listenerThread.run();
        } catch (final Exception e) {
            game.state = 30;
            game.drawPeerList();
        }
    }

}
