/*
 * Starts the program through Phone, checks the static menu and match state it sets, then waits for
 * the computer-controlled match's frame counter to move on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsHeadlessToTheMainMenuOverTheComputersMatch() {
        Phone.start();
        assertEquals(1, GameCanvas.gameState);
        assertEquals(1, MenuScreen.state);
        assertEquals("Play", MenuScreen.menuLabels[0][0]);
        assertEquals("Quit", MenuScreen.menuLabels[0][5]);
        assertEquals("Skill", MenuScreen.statLabels[2]);
        assertEquals(2, HockeyGame.screenState);
        assertTrue(HockeyGame.computerControl);
        // The counter is read after the asserts, so the wait passes only once frameCount climbs
        // more than ten past this value.
        int frame = HockeyGame.frameCount;
        Phone.waitFor("the computer's match to run", () -> HockeyGame.frameCount > frame + 10);
    }
}
