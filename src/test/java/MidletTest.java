/*
 * Starts a fresh MIDlet in headless MicroEmulator for each test and drives its canvas by key
 * presses, as a user would. The tests cover start-up, the menu bar's ends, Settings, About, the
 * two ways to exit, and the error form after a failed load. Settings are checked through their
 * record stores, About through a pixel of the drawn back buffer, and exits through the MIDlet the
 * bridge reports as current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1-4 and 13: start-up, Settings, About, exit and the load failure form. */
public class MidletTest {

    @Test
    public void startUpLoadsEveryImageAndTheBarStopsAtTheMenuEnds() {
        final start midlet = Phones.startMidlet();
        final GameCanvas canvas = midlet.canvas;
        assertSame(canvas, midlet.display.getCurrent());
        assertEquals(58, canvas.loadProgress);
        for (final Image[] images : new Image[][] {canvas.numberImages, canvas.symbolImages, canvas.tileImages[0], canvas.tileImages[1]}) {
            for (final Image image : images) {
                assertNotNull(image);
            }
        }
        // Six presses are more than the bar can move, so it must stop at index 4 rather than wrap
        // round; six presses up must then stop it at 0.
        for (int i = 0; i < 6; i++) {
            Phones.press(canvas, Canvas.DOWN);
        }
        assertEquals(4, canvas.menuSelected);
        for (int i = 0; i < 6; i++) {
            Phones.press(canvas, Canvas.UP);
        }
        assertEquals(0, canvas.menuSelected);
        assertEquals(1, canvas.state);
    }

    @Test
    public void settingsSwitchSoundAndVibrationAndKeepThemForTheNextStart() {
        final start midlet = Phones.startMidlet();
        final GameCanvas canvas = midlet.canvas;
        // Two Downs and Fire open the third item, Settings, which is state 16.
        Phones.press(canvas, Canvas.DOWN);
        Phones.press(canvas, Canvas.DOWN);
        Phones.press(canvas, Canvas.FIRE);
        assertEquals(16, canvas.state);
        // Left and Right both toggle the line under the bar: here Left turns sound off, then Down
        // and Right turn vibration off, and later Right, Up and Left turn both back on.
        Phones.press(canvas, Canvas.LEFT);
        Phones.press(canvas, Canvas.DOWN);
        Phones.press(canvas, Canvas.RIGHT);
        assertTrue(!canvas.soundOn && !canvas.vibrationOn);
        // A setting that is off is kept as the existence of its record store, so both stores
        // appear now and both are deleted once the settings are on again.
        assertTrue(RecordStoreUtil.recordStoreExists("zvuk") && RecordStoreUtil.recordStoreExists("vibra"));
        // A second canvas built with false reads the stores as the next start would, and its timer
        // is stopped at once.
        final GameCanvas next = new GameCanvas(midlet, false);
        next.stopTimer();
        assertTrue(!next.soundOn && !next.vibrationOn);

        Phones.press(canvas, Canvas.RIGHT);
        Phones.press(canvas, Canvas.UP);
        Phones.press(canvas, Canvas.LEFT);
        assertTrue(canvas.soundOn && canvas.vibrationOn);
        assertTrue(!RecordStoreUtil.recordStoreExists("zvuk") && !RecordStoreUtil.recordStoreExists("vibra"));
        // Fire leaves Settings for the menu, state 1.
        Phones.press(canvas, Canvas.FIRE);
        assertEquals(1, canvas.state);
    }

    @Test
    public void aboutDrawsTheCreditsPanelWithTheIcon() {
        final start midlet = Phones.startMidlet();
        final GameCanvas canvas = midlet.canvas;
        // Three Downs reach the fourth item, About.
        for (int i = 0; i < 3; i++) {
            Phones.press(canvas, Canvas.DOWN);
        }
        Phones.press(canvas, Canvas.FIRE);
        final int lineHeight = canvas.painter.getFont().getHeight();
        final int[] pixel = new int[1];
        // The sampled point is x 30, y half the height less three lines plus two lines plus 2; for
        // a height of 320 and a 15-pixel font that is 160 - 45 + 30 + 2 = 147.
        canvas.backBuffer.getRGB(pixel, 0, 1, 30, canvas.getHeight() / 2 - lineHeight * 3 + lineHeight * 2 + 2, 1, 1);
        assertEquals(0x30C030, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void koniecEndsTheMidlet() {
        final start midlet = Phones.startMidlet();
        // Four Downs reach the last item; Fire there ends the MIDlet, so the bridge no longer
        // reports it as current.
        for (int i = 0; i < 4; i++) {
            Phones.press(midlet.canvas, Canvas.DOWN);
        }
        Phones.press(midlet.canvas, Canvas.FIRE);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void starInTheMenuEndsTheMidlet() {
        final start midlet = Phones.startMidlet();
        Phones.key(midlet.canvas, Phones.STAR);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aFailedLoadShowsTheErrorFormAndItsBackCommandEndsTheMidlet() {
        final start midlet = Phones.startMidlet();
        // With numberImages cleared, this second load fails; the switch to errorForm is polled for
        // up to 20 seconds, since it may come after loadAssets returns.
        midlet.canvas.numberImages = null;
        midlet.canvas.loadAssets();
        Phones.waitFor(() -> midlet.display.getCurrent() == midlet.errorForm);
        // The form's first item carries a non-empty message.
        assertTrue(midlet.errorForm.get(0).toString().length() > 0);
        midlet.commandAction(midlet.cmdBack, midlet.errorForm);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
