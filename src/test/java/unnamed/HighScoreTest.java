/*
 * Wins a single match 4:0, enters the name Mark by multi-tap, and checks that the stored table
 * keeps seven rows and that the single-match view shows the name. It then opens the playoff view
 * and checks its default table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class HighScoreTest {

    @Test
    public void pointsThatBeatAnEntryAreNamedSavedAndShown() {
        start();
        assertArrayEquals(new int[] {40, 35, 30, 25, 20, 15, 0}, MenuScreen.loadScores(0));
        assertEquals("Alan", MenuScreen.loadNames(1)[0]);

        press(FIRE, FIRE, FIRE, FIRE);
        playMatch();
        endMatch(4, 0);
        waitForResult(113);
        // 4:0 is worth 40 points, the same as the table's top entry.
        int points = 40;
        press(FIRE);
        waitForState(115);
        // multi-tap: m, a, p-q-r, j-k, then a pending a that delete drops
        press('6', '2', '7', '7', '7', '5', '5', '2', DELETE, SOFT);
        waitForState(118);
        String[] names = MenuScreen.loadNames(0);
        int row = 0;
        // This finds the row holding Mark with 40 points. If no row matches, names[row] throws
        // ArrayIndexOutOfBoundsException and the test fails.
        while (!names[row].equals("Mark") || MenuScreen.loadScores(0)[row] != points) {
            row++;
        }
        assertEquals(7, names.length);

        press(FIRE);
        assertEquals(11, MenuScreen.state);
        // DOWN three times from 11 reaches Back, 14, which returns to main item 1. UP three times
        // from 1 wraps through 6 and 5 to 4, and two FIREs open its first view, 105.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, MenuScreen.state);
        press(UP, UP, UP, FIRE, FIRE);
        assertEquals(105, MenuScreen.state);
        assertEquals("Mark", ((String[]) get(MenuScreen.class, menu(), "highScoreNames"))[row]);
        press(FIRE, DOWN, FIRE);
        assertEquals(106, MenuScreen.state);
        assertArrayEquals(new int[] {400, 300, 250, 200, 150, 100, 50}, (int[]) get(MenuScreen.class, menu(), "highScores"));
    }
}
