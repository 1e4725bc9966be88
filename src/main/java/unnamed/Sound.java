/*
 * Plays four short tones through MIDP's tone generator. Volume and the on/off switch are copied
 * from the menu's settings when the player is created, and after that change only through the
 * setters.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Short tones of MIDP's tone generator: 0 pass or shot, 1 goal, 2 whistle, 3 menu click.
 */
public class Sound {

    private final static int notes[] = {84, 76, 91, 72}, durations[] = {40, 400, 300, 30};

    int volume = MenuScreen.volumeLevel;
    boolean enabled = MenuScreen.soundOn;

    public void play(int sound) {
        if (!enabled) {
            return;
        }
        try {
            // Levels 0–9 are scaled to playTone's 0–100 range; for example, level 4 gives 400 / 9
            // = 44. An index outside 0–3 throws ArrayIndexOutOfBoundsException.
            Manager.playTone(notes[sound], durations[sound], volume * 100 / 9);
        } catch (MediaException ex) {
            System.err.println(ex.toString());
        }
    }

    public void setVolume(int level) {
        volume = level;
    }

    public void setSoundEnabled(boolean on) {
        enabled = on;
    }
}
