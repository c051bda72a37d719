/*
 * Opens the Bluetooth stream link on either side and then reads the peer's messages until the link
 * ends. As host it registers a service with the shared UUID and waits in acceptAndOpen; as client
 * it opens remoteAddress. Either way it stores the connection and streams on the owning
 * BluetoothLink, and then readMessages splits the input at ';' and hands each message to the game.
 */
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

final class ConnectionThread extends Thread {

    BluetoothLink owner;

    boolean isHost;
    String remoteAddress;

    ConnectionThread(final BluetoothLink owner) {
        this.owner = owner;
        this.isHost = false;
        this.remoteAddress = "";
    }

    /**
     * Builds a message one byte at a time, each byte taken as a char, until ';' arrives; the text
     * before it goes to handleMessage without the ';'. For input "AB;C;" the game gets "AB" then
     * "C". End of stream (-1) or a read error ends the loop, after which the game is always
     * returned to its main menu and the connection reset.
     */
    private void readMessages(final boolean asServer) {
        int i = 0;
        String msg = "";

        while (i != -1) {

            try {
                i = this.owner.inputStream.read();

                if (i == 59) { // ;

                    this.owner.game.handleMessage(msg, asServer);
                    msg = "";

                } else {
                    msg += (char) i;
                }
            } catch (final Exception e) {
                break;
            }
        }

        this.owner.game.stopTimer();
        this.owner.game.state = 1;
        this.owner.game.drawMainMenu();
        this.owner.game.resetConnection();
    }

    @Override
    public final void run() {
        if (this.isHost) {
            try {
                final UUID serviceUUID = new UUID(this.owner.serviceUuid, false);
                this.owner.notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + serviceUUID.toString() + ";name=RPS");
                this.owner.connection = owner.notifier.acceptAndOpen();
                this.owner.game.state = 99;
                this.owner.game.initBoard();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (S0)...", 0, true, true);
                // The notifier is closed once one client is accepted, so no second peer can join
                // this session.
                this.owner.notifier.close();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (S1)...", 0, true, true);

                this.owner.inputStream = owner.connection.openInputStream();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (S2)...", 0, true, true);

                this.owner.outputStream = owner.connection.openOutputStream();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (S3)...", 0, true, true);
                // Only the host sends a message before it starts reading.
                this.owner.game.sendMessage("SP");
                this.owner.game.asServer = true;
                readMessages(true);
            } catch (final Exception e) {
                this.owner.game.stopTimer();
                this.owner.game.state = 1;
                this.owner.game.drawMainMenu();
                this.owner.game.resetConnection();
                this.owner.game.showMessage(e + "", 0);
            }
        } else {
            try {
                this.owner.connection = (StreamConnection) Connector.open(this.remoteAddress);
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (C0)...", 0, true, false);
                this.owner.game.asServer = false;
                this.owner.game.state = 99;
                this.owner.game.initBoard();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (C1)...", 0, true, true);
                this.owner.inputStream = owner.connection.openInputStream();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (C2)...", 0, true, true);
                this.owner.outputStream = owner.connection.openOutputStream();
                this.owner.game.showMessageAndRefresh("Vytv\u00E1ram hru (C3)...", 0, true, true);

                readMessages(false);

            } catch (final Exception e) {
                this.owner.game.stopTimer();
                this.owner.game.state = 30;
                this.owner.game.drawPeerList();
                this.owner.game.resetConnection();
                this.owner.game.showMessage(e + "", 0);
            }
        }
    }
}
