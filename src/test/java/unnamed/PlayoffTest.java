/*
 * Plays a playoff from the draw: it wins the quarter final 7:0, loses the semi final 0:1 while the
 * remaining rounds are simulated, then checks the points, the playoff table and the one-letter
 * name entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class PlayoffTest {

    @Test
    public void drawRoundsReportAndNameEntry() {
        start();
        // FIRE enters 11, DOWN moves to 12, and two FIREs reach the draw, 122, where slot 0 holds
        // the player's team and all eight slots hold different teams.
        press(FIRE, DOWN, FIRE, FIRE);
        assertEquals(122, MenuScreen.state);
        MenuScreen menu = menu();
        assertEquals(MenuScreen.playerSelection, menu.teamIndices[0]);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < i; j++) {
                assertNotEquals(menu.teamIndices[i], menu.teamIndices[j]);
            }
        }

        // quarter final: won
        int opponent = menu.teamIndices[1];
        press(FIRE);
        playMatch();
        // A playoff match runs in menu state 61, where a single match uses 51.
        assertEquals(61, MenuScreen.state);
        assertEquals(opponent, MenuScreen.opponentSelection);
        endMatch(7, 0);
        waitForResult(123);
        // 7 goals × 10 × round 1 gives 70.
        int points = 70;
        press(FIRE);
        assertEquals(124, MenuScreen.state);
        for (int i = 1; i < 4; i++) {
            // Pairs 1–3 are simulated and never end level, so every pair has a winner.
            assertNotEquals(menu.matchScores[i * 2], menu.matchScores[i * 2 + 1]);
        }
        press(FIRE);
        assertEquals(122, MenuScreen.state);
        assertEquals(2, MenuScreen.round);
        assertEquals(MenuScreen.playerSelection, menu.teamIndices[0]);

        // semi final: lost, the rest is simulated
        press(FIRE);
        playMatch();
        endMatch(0, 1);
        waitForResult(123);
        screen();
        press(FIRE, FIRE);
        assertEquals(3, MenuScreen.round);
        // After losing, the player is no longer in slot 0 for the final.
        assertNotEquals(MenuScreen.playerSelection, menu.teamIndices[0]);
        press(FIRE);
        assertEquals(124, MenuScreen.state);
        assertNotEquals(menu.matchScores[0], menu.matchScores[1]);
        press(FIRE);
        assertEquals(125, MenuScreen.state);
        // The lost semi final adds nothing to the total, so it stays at 70.
        assertEquals(points, menu.totalScore);

        // the playoff table
        press(FIRE);
        // The table may still be in state 126 when this is first checked; name entry starts in
        // 127.
        assertTrue(MenuScreen.state == 126 || MenuScreen.state == 127);
        waitForState(127);
        press('2', SOFT);
        waitForState(130);
        // 70 beats only the default table's last entry, 50, so the one-letter name lands in row 6.
        assertEquals("A", MenuScreen.loadNames(1)[6]);
        press(FIRE);
        assertEquals(12, MenuScreen.state);
    }
}
