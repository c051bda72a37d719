/*
 * Checks every ordered pair of unequal piece types on one headless phone with sound off: each
 * round rebuilds the board, stands the attacker at (2, 3) and the defender at (2, 2), then Fire,
 * Up, Fire moves the attacker onto the defender.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The combat rule on every pair of unequal pieces: pieceType 0 beats 1, 1 beats 2, 2 beats 0. */
public class CombatRuleTest {

    @Test
    public void theStrongerPieceTakesTheSquareAndIsRevealed() {
        final GameCanvas canvas = Phones.startMidlet().canvas;
        canvas.soundOn = false;
        for (int attacker = 0; attacker <= 2; attacker++) {
            for (int defender = 0; defender <= 2; defender++) {
                if (attacker == defender) {
                    continue;
                }
                // a turn starts with no timer task pending, as beginTurn leaves it
                canvas.stopTimer();
                canvas.initBoard();
                canvas.pieceType[2][3] = attacker;
                canvas.occupied[2][3] = true;
                canvas.pieceType[2][2] = defender;
                canvas.selCol = 2;
                canvas.selRow = 3;
                // State 40 is the phone's own turn, the state TwoPhones.waitForTurn waits for, so
                // Fire here marks the piece under the cursor.
                canvas.state = 40;
                Phones.press(canvas, Canvas.FIRE);
                Phones.press(canvas, Canvas.UP);
                Phones.press(canvas, Canvas.FIRE);
                // Attacker 2 on defender 0 gives (2 + 1) % 3 = 0, so the attacker wins; attacker 0
                // on defender 2 gives 1, not 2, so the defender keeps the square.
                final boolean attackerWins = defender == (attacker + 1) % 3;
                final String pair = attacker + " on " + defender;
                assertEquals(pair, attackerWins ? attacker : defender, canvas.pieceType[2][2]);
                assertEquals(pair, attackerWins, canvas.occupied[2][2]);
                assertEquals(pair, true, canvas.moved[2][2]);
                // The attacker's square is emptied, to -1, whichever piece wins.
                assertEquals(pair, -1, canvas.pieceType[2][3]);
            }
        }
    }
}
