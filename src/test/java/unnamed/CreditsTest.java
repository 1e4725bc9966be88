/*
 * Opens the credits from the main menu and checks that the page counter wraps back to 0 after the
 * last page, and that FIRE returns to the credits item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void pagesTurnAndComeRound() {
        start();
        press(UP, UP, FIRE);
        assertEquals(101, MenuScreen.state);
        for (int page = 1; page <= MenuScreen.creditLines.length; page++) {
            press(RIGHT);
            // The page wraps: with three pages, presses 1, 2 and 3 give pages 1, 2 and 0.
            assertEquals(page % MenuScreen.creditLines.length, get(MenuScreen.class, menu(), "creditsPage"));
            // Painting each page only checks that drawing it does not throw.
            screen();
        }
        press(FIRE);
        assertEquals(5, MenuScreen.state);
    }
}
