/*
 * Starts the computer-versus-computer match from the play menu's third item, waits until it has
 * run for more than ten frames, and checks that FIRE leaves it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class DemoTest {

    @Test
    public void demoShowsTheComputersMatchAndFireGoesBack() {
        start();
        // FIRE enters item 11, the two DOWNs move to 13, and FIRE starts that item's match, state
        // 131.
        press(FIRE, DOWN, DOWN, FIRE);
        assertEquals(131, MenuScreen.state);
        assertTrue(HockeyGame.computerControl);
        waitFor("the computer's play", () -> HockeyGame.playActive);
        int frame = HockeyGame.frameCount;
        waitFor("the match to run", () -> HockeyGame.frameCount > frame + 10);
        press(FIRE);
        assertEquals(13, MenuScreen.state);
    }
}
