/*
 * Checks playSound against the sound setting and against a sound already playing: while off,
 * nothing starts; with false, a second sound leaves the first playing; with true, the first is
 * stopped and the second plays to its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/** Job 12: the sounds play only while Zvuky is on, and one does not cut another unless asked. */
public class SoundTest {

    @Test
    public void soundsPlayOnlyWhileSwitchedOnAndWaitForAPlayingOneUnlessAllAreStopped() throws Exception {
        final GameCanvas canvas = Phones.startMidlet().canvas;
        for (final Player sound : canvas.sounds) {
            assertNotNull(sound);
        }
        final Vector ended = new Vector();
        // Only END_OF_MEDIA events of sound 2 are recorded, so ended stays empty until that sound
        // finishes.
        canvas.sounds[2].addPlayerListener((player, event, data) -> {
            if (PlayerListener.END_OF_MEDIA.equals(event)) {
                ended.addElement(event);
            }
        });

        canvas.soundOn = false;
        canvas.playSound(0, true);
        assertNotEquals(Player.STARTED, canvas.sounds[0].getState());

        canvas.soundOn = true;
        canvas.playSound(0, true);
        assertEquals(Player.STARTED, canvas.sounds[0].getState());
        canvas.playSound(2, false);
        // Half a second passes with sound 0 started, and sound 2 must not have reached its end.
        Thread.sleep(500);
        assertTrue(ended.isEmpty());

        canvas.playSound(2, true);
        assertNotEquals(Player.STARTED, canvas.sounds[0].getState());
        Phones.waitFor(() -> !ended.isEmpty());
    }
}
