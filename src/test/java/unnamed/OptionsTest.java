/*
 * Opens the options menu, pushes the volume past both ends, turns sound off and on, and checks
 * that the shared Sound player follows each change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void volumeStopsAtItsEndsAndSoundTurnsOff() {
        start();
        press(DOWN, FIRE);
        assertEquals(21, MenuScreen.state);
        press(FIRE);
        assertEquals(4, MenuScreen.volumeLevel);
        // Starting at 4, eight steps would reach 12, but the level stops at 9. Twelve steps down
        // stop at 0 rather than -3.
        for (int i = 0; i < 8; i++) {
            press(RIGHT);
        }
        assertEquals(9, MenuScreen.volumeLevel);
        assertEquals(9, GameCanvas.sound.volume);
        for (int i = 0; i < 12; i++) {
            press(LEFT);
        }
        assertEquals(0, MenuScreen.volumeLevel);
        assertEquals(0, GameCanvas.sound.volume);

        // DOWN moves to the sound item, where RIGHT switches sound off and FIRE switches it back
        // on.
        press(DOWN, RIGHT);
        assertFalse(MenuScreen.soundOn);
        assertFalse(GameCanvas.sound.enabled);
        press(FIRE);
        assertTrue(GameCanvas.sound.enabled);
        press(DOWN, FIRE);
        assertEquals(2, MenuScreen.state);
    }
}
