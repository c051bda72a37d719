import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 5-11: two phones over emulated Bluetooth, the host the MIDlet's own canvas. The guest's
 * square (c, r) stands on the host's board at (5 - c, 5 - r).
 */
public class GameTest {

    private TwoPhones phones;
    private GameCanvas host;
    private GameCanvas guest;

    @Before
    public void startPhones() throws Exception {
        this.phones = new TwoPhones();
        this.host = this.phones.host;
        this.guest = this.phones.guest;
    }

    @After
    public void dropTheLink() throws Exception {
        if (this.phones != null) {
            this.phones.dropLink();
        }
    }

    @Test
    public void theGuestJoinsTheHostAndBothReachSetup() throws Exception {
        Phones.press(this.host, Canvas.FIRE);
        assertEquals(2, this.host.state);
        // `*` at a user's pace: the listener has opened its service
        Phones.waitFor(() -> this.host.link.notifier != null);
        final Thread listener = this.host.link.listenerThread;
        this.phones.key(this.host, Phones.STAR);
        assertEquals(1, this.host.state);
        listener.join(5000);

        this.phones.link();
        assertTrue(this.host.asServer);
        assertFalse(this.guest.asServer);
    }

    @Test
    public void joiningAPhoneThatDoesNotHostGoesBackToTheListStarAndABusyRadioToTheMenu() throws Exception {
        this.phones.press(this.guest, Canvas.DOWN, Canvas.FIRE);
        Phones.waitFor(() -> this.guest.state == 30);
        this.phones.press(this.guest, Canvas.FIRE);
        Phones.waitFor(() -> this.guest.state == 30);
        this.phones.key(this.guest, Phones.STAR);
        assertEquals(1, this.guest.state);

        // while another search holds the guest's radio, Join can't start its own: back to the menu
        final DiscoveryListener other = new DiscoveryListener() {
            public void deviceDiscovered(final RemoteDevice device, final DeviceClass dc) {
            }

            public void inquiryCompleted(final int discType) {
            }

            public void servicesDiscovered(final int transID, final ServiceRecord[] records) {
            }

            public void serviceSearchCompleted(final int transID, final int respCode) {
            }
        };
        this.phones.onGuest(() -> LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, other));
        this.phones.press(this.guest, Canvas.FIRE);
        assertEquals(1, this.guest.state);
    }

    @Test
    public void setupSendsEachArmyMirroredAndTheHostMovesFirst() throws Exception {
        this.phones.link();
        final int[][] rolled = copy(this.host.pieceType);
        this.phones.press(this.host, Canvas.LEFT);
        assertEquals(98, this.host.state);
        assertFalse(Arrays.deepEquals(rolled, this.host.pieceType));

        this.phones.setUpArmies();
        assertEquals(3, this.host.pieceType[0][5]);
        assertEquals(4, this.guest.pieceType[1][5]);
        for (int col = 0; col <= 5; col++) {
            for (int row = 4; row <= 5; row++) {
                assertEquals(this.host.pieceType[col][row], this.guest.pieceType[5 - col][5 - row]);
                assertEquals(this.guest.pieceType[col][row], this.host.pieceType[5 - col][5 - row]);
                assertFalse(this.host.occupied[5 - col][5 - row]);
            }
        }
    }

    @Test
    public void aMarkAndAMoveShowOnTheOtherPhoneAndAnIdleTurnEndsByItself() throws Exception {
        this.phones.link();
        this.phones.setUpArmies();
        final int piece = this.host.pieceType[2][4];
        this.phones.cursorTo(this.host, 2, 4);
        this.phones.press(this.host, Canvas.FIRE);
        Phones.waitFor(() -> this.guest.hasMark && this.guest.markCol == 3 && this.guest.markRow == 1);
        this.phones.cursorTo(this.host, 2, 3);
        this.phones.press(this.host, Canvas.FIRE);
        this.phones.waitForTurn(this.guest);
        assertEquals(-1, this.host.pieceType[2][4]);
        assertEquals(piece, this.guest.pieceType[3][2]);
        assertFalse(this.guest.occupied[3][2]);
        assertEquals(-1, this.guest.pieceType[3][1]);

        Phones.waitFor(() -> this.host.countdown < 10);
        this.phones.waitForTurn(this.host);
    }

    @Test
    public void attacksFollowThePieceTypeRuleOnBothPhones() throws Exception {
        this.phones.link();
        // pieceType 0 beats 1, 1 beats 2 and 2 beats 0
        final PiecePair hostWins = (hostPiece, guestPiece) -> guestPiece == (hostPiece + 1) % 3;
        this.rollHostUntil(() -> this.columns(hostWins).length >= 2);
        final int won = this.columns(hostWins)[0];
        final int lost = this.columns(hostWins)[1];
        this.phones.setUpArmies();

        // the host attacks with the stronger piece and takes the square
        final int attacker = this.host.pieceType[won][4];
        this.phones.move(this.host, won, 4, won, 3);
        this.phones.move(this.guest, 5 - won, 4, 5 - won, 3);
        this.phones.move(this.host, won, 3, won, 2);
        assertEquals(-1, this.host.pieceType[won][3]);
        assertTrue(this.host.occupied[won][2] && this.host.moved[won][2]);
        assertEquals(attacker, this.guest.pieceType[5 - won][3]);
        assertFalse(this.guest.occupied[5 - won][3]);
        assertTrue(this.guest.moved[5 - won][3]);
        Phones.waitFor(() -> this.host.animationDone);

        // the guest attacks with the weaker piece and loses it
        final int defender = this.host.pieceType[lost][4];
        this.phones.move(this.guest, 5 - lost, 4, 5 - lost, 3);
        this.phones.move(this.host, lost, 4, lost, 3);
        this.phones.move(this.guest, 5 - lost, 3, 5 - lost, 2);
        assertEquals(-1, this.guest.pieceType[5 - lost][3]);
        assertEquals(-1, this.host.pieceType[lost][2]);
        assertEquals(defender, this.guest.pieceType[5 - lost][2]);
        assertTrue(this.guest.moved[5 - lost][2] && this.host.occupied[lost][3]);
        Phones.waitFor(() -> this.guest.animationDone);
    }

    @Test
    public void equalPiecesGoToTheChoiceMenuOnBothUntilOneWins() throws Exception {
        this.phones.link();
        final PiecePair equal = (hostPiece, guestPiece) -> hostPiece == guestPiece;
        this.rollHostUntil(() -> this.columns(equal).length > 0);
        final int col = this.columns(equal)[0];
        this.phones.setUpArmies();
        this.phones.move(this.host, col, 4, col, 3);
        this.phones.move(this.guest, 5 - col, 4, 5 - col, 3);
        this.phones.cursorTo(this.host, col, 3);
        this.phones.press(this.host, Canvas.FIRE);
        this.phones.cursorTo(this.host, col, 2);
        this.phones.press(this.host, Canvas.FIRE);
        Phones.waitFor(() -> choosing(this.host) && choosing(this.guest));

        // the same choice on both: the menu again
        this.phones.press(this.host, Canvas.FIRE);
        this.phones.press(this.guest, Canvas.FIRE);
        Phones.waitFor(() -> choosing(this.host) && choosing(this.guest));

        // the guest's first choice, pieceType 0, loses to the host's middle one, pieceType 2
        this.phones.press(this.guest, Canvas.LEFT, Canvas.FIRE);
        this.phones.press(this.host, Canvas.FIRE);
        this.phones.waitForTurn(this.guest);
        assertEquals(-1, this.host.pieceType[col][3]);
        assertEquals(2, this.host.pieceType[col][2]);
        assertTrue(this.host.occupied[col][2]);
        assertEquals(-1, this.guest.pieceType[5 - col][2]);
        assertEquals(2, this.guest.pieceType[5 - col][3]);
        assertFalse(this.guest.occupied[5 - col][3]);
    }

    @Test
    public void theTrapDestroysTheAttacker() throws Exception {
        this.walkHostToTheGuestsHomeRow(0, 5, 2, 4);
        this.phones.move(this.host, 3, 2, 3, 1);
        assertEquals(-1, this.host.pieceType[3][2]);
        assertEquals(4, this.host.pieceType[3][1]);
        assertEquals(-1, this.guest.pieceType[2][3]);
        assertEquals(4, this.guest.pieceType[2][4]);
    }

    @Test
    public void takingTheFlagShowsTheResultOnBothAndStarEndsTheLinkSoTheSamePhonesPlayAgain() throws Exception {
        this.walkHostToTheGuestsHomeRow(2, 4, 0, 5);
        this.phones.cursorTo(this.host, 3, 2);
        this.phones.press(this.host, Canvas.FIRE);
        this.phones.cursorTo(this.host, 3, 1);
        this.phones.press(this.host, Canvas.FIRE);
        Phones.waitFor(() -> this.host.state == 66 && this.guest.state == 66);
        Phones.waitFor(() -> centre(this.host) == 0x108020 && centre(this.guest) == 0x108020);

        // * closes the link, and the guest goes back to the menu as when the host goes away
        final Thread hostReader = this.host.link.listenerThread;
        final BluetoothLink guestLink = this.guest.link;
        this.phones.key(this.host, Phones.STAR);
        assertEquals(1, this.host.state);
        Phones.waitFor(() -> !hostReader.isAlive() && this.guest.state == 1 && this.guest.link != guestLink);

        this.phones.link();
    }

    @Test
    public void whenTheGuestGoesAwayTheHostReturnsToTheMenu() throws Exception {
        this.phones.link();
        this.phones.setUpArmies();
        this.phones.dropLink();
        assertEquals(1, this.host.state);
    }

    @Test
    public void malformedMessagesLeaveTheBoardAsItWas() throws Exception {
        this.phones.link();
        this.phones.setUpArmies();
        // no countdown from the host while the guest is fed the messages
        this.host.stopTimer();
        final int[][] pieces = copy(this.guest.pieceType);
        final String board = Arrays.deepToString(new Object[] {this.guest.occupied, this.guest.moved, this.guest.flagged});
        final int[] cursor = {this.guest.selCol, this.guest.selRow, this.guest.countdown, this.guest.state};
        final String[] messages = {
            ")", ")\u0006\u0000", ":\u0000", ":\u0000\u0009", "{\u0000\u0000\u0001\u0000\u0000",
            "{\u0006\u0000\u0001\u0000\u0000\u0000", "{\u0000\u0000\u0007\u0000\u0000\u0000", "$", "$\u000b",
            "[\u0004\u0000", "-\u0000\u0000", ",", ".", "<0123", ">\u0001\u0001",
        };
        for (final String message : messages) {
            this.guest.handleMessage(message, false);
        }
        assertTrue(Arrays.deepEquals(pieces, this.guest.pieceType));
        assertEquals(board, Arrays.deepToString(new Object[] {this.guest.occupied, this.guest.moved, this.guest.flagged}));
        assertArrayEquals(cursor, new int[] {this.guest.selCol, this.guest.selRow, this.guest.countdown, this.guest.state});
        assertFalse(this.guest.hasMark);
    }

    /**
     * Links the phones, puts the guest's flag and trap on the squares given, and walks the host's
     * piece from column 3 to row 2, the guest moving a piece of its column 5 meanwhile.
     */
    private void walkHostToTheGuestsHomeRow(final int flagCol, final int flagRow, final int trapCol, final int trapRow) throws Exception {
        this.phones.link();
        this.phones.placeFlagAndTrap(this.host, 0, 5, 1, 5);
        this.phones.placeFlagAndTrap(this.guest, flagCol, flagRow, trapCol, trapRow);
        this.phones.waitForTurn(this.host);
        this.phones.move(this.host, 3, 4, 3, 3);
        this.phones.move(this.guest, 5, 4, 5, 3);
        this.phones.move(this.host, 3, 3, 3, 2);
        this.phones.move(this.guest, 5, 3, 5, 2);
    }

    private interface PiecePair {
        boolean test(int hostPiece, int guestPiece);
    }

    /** The host columns whose row 4 piece and the guest's piece facing it make the pair. */
    private int[] columns(final PiecePair pair) {
        return IntStream.rangeClosed(0, 5).filter(col -> pair.test(this.host.pieceType[col][4], this.guest.pieceType[5 - col][4])).toArray();
    }

    /** The host re-rolls its army, by any key but Fire, until the boards suit the test. */
    private void rollHostUntil(final BooleanSupplier suits) throws Exception {
        for (int i = 0; i < 100 && !suits.getAsBoolean(); i++) {
            this.phones.press(this.host, Canvas.LEFT);
        }
        assertTrue(suits.getAsBoolean());
    }

    /** openChoiceMenu sets state 81 and then clears both choices. */
    private static boolean choosing(final GameCanvas phone) {
        return phone.state == 81 && phone.pendingMove[0] == -1 && phone.pendingMove[1] == -1;
    }

    private static int centre(final GameCanvas phone) {
        final int[] pixel = new int[1];
        phone.backBuffer.getRGB(pixel, 0, 1, phone.getWidth() / 2, phone.getHeight() / 2, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    private static int[][] copy(final int[][] board) {
        final int[][] copy = new int[board.length][];
        for (int i = 0; i < board.length; i++) {
            copy[i] = board[i].clone();
        }
        return copy;
    }
}
