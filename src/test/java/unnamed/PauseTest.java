/*
 * Pauses a running match with the soft key, checks that neither frames nor the clock move during
 * 1.5 s, resumes it with its score kept, then picks the pause menu's second item and checks the
 * return to the play menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class PauseTest {

    @Test
    public void softKeyPausesContinueResumesNewMatchGoesBackToPlay() {
        start();
        press(FIRE, FIRE, FIRE, FIRE);
        playMatch();
        HockeyGame.scores[2] = 2;
        press(SOFT);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(51, MenuScreen.state);
        int clock = (Integer) get(HockeyGame.class, null, "timeLeft");
        int frame = HockeyGame.frameCount;
        // The match is frozen because paint only advances the game in gameState 2.
        sleep(1500);
        assertEquals(frame, HockeyGame.frameCount);
        assertEquals(clock, get(HockeyGame.class, null, "timeLeft"));

        press(FIRE);
        assertEquals(2, GameCanvas.gameState);
        // Resuming may cost up to one second of the clock, but no more.
        assertTrue((Integer) get(HockeyGame.class, null, "timeLeft") >= clock - 1);
        assertEquals(2, HockeyGame.scores[2]);
        waitFor("the match to go on", () -> HockeyGame.frameCount > frame + 10);

        // SOFT pauses again, DOWN picks item 52, and FIRE leaves the match for the play menu, with
        // the computer back in control.
        press(SOFT, DOWN, FIRE);
        assertEquals(11, MenuScreen.state);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(HockeyGame.computerControl);
    }
}
