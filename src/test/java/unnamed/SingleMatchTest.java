/*
 * Plays one single match from team choice to result. It checks the chosen team's uniform colours
 * on screen, that the opponent choice skips the player's team, that the team stats are applied,
 * the stick and the fire and '0' keys, a goal and the face-off after it, the clock, and that a 2:1
 * win gives 15 points and returns to the play menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SingleMatchTest {

    static int color(int index) {
        // Each team colour is three shorts, packed here into 0xRRGGBB to compare with pixel().
        short[] rgb = ((short[][]) get(SpriteSet.class, null, "teamColors"))[index];
        return rgb[0] << 16 | rgb[1] << 8 | rgb[2];
    }

    /**
     * Scans every pixel of the screenshot for an exact colour match.
     */
    static boolean shows(Image screen, int color) {
        for (int y = 0; y < GameCanvas.canvasHeight; y++) {
            for (int x = 0; x < GameCanvas.canvasWidth; x++) {
                if (pixel(screen, x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void teamChoiceMatchStickGoalClockAndResult() {
        start();
        press(FIRE, FIRE);
        assertEquals(111, MenuScreen.state);
        while (MenuScreen.playerSelection != 7) {
            press(LEFT);
            // The pause gives each selection time to be taken before the next LEFT is sent.
            sleep(150);
        }
        sleep(300);
        // the figure wears the chosen team's colours, whichever teams were shown before
        Image screen = screen();
        for (int part = 0; part < 3; part++) {
            assertTrue("colour " + part, shows(screen, color(MenuScreen.uniformColors[7][part])));
        }

        press(FIRE);
        assertEquals(112, MenuScreen.state);
        assertEquals(6, MenuScreen.opponentSelection);
        // Team 7 is the player's own, so the opponent steps from 6 straight to 8 and back.
        press(RIGHT);
        assertEquals(8, MenuScreen.opponentSelection);
        press(LEFT);
        assertEquals(6, MenuScreen.opponentSelection);

        press(FIRE);
        playMatch();
        assertEquals(51, MenuScreen.state);
        assertFalse(HockeyGame.computerControl);
        // Each team has three stats: speed at 3·team, power at 3·team + 1.
        assertEquals(HockeyGame.teamStats[7 * 3], HockeyGame.teamSpeed[1]);
        assertEquals(HockeyGame.teamStats[6 * 3 + 1], HockeyGame.teamPower[2]);
        assertEquals(3, HockeyGame.controlledPlayer);
        assertTrue(HockeyGame.players[3].selected);

        // the stick moves the controlled skater, fire reaches it
        Player skater = HockeyGame.players[HockeyGame.controlledPlayer];
        int x = skater.posX;
        // Holding right for 600 ms must move the skater more than 1000 units.
        hold(RIGHT, 600);
        assertTrue(skater.posX > x + 1000);
        press(FIRE);
        waitFor("the skater to take the fire key", () -> !HockeyGame.firePressed);
        // Each of these keys is only a request; the wait ends when the match has consumed it.
        press('0');
        waitFor("the switch to the skater nearest the puck", () -> !HockeyGame.switchPending);

        // a goal counts, shows GOAL! and returns to face-off
        press(SOFT);
        assertEquals(1, GameCanvas.gameState);
        // While paused, the puck is put loose and still in front of the target with full power and
        // no player near it, so the next update on resuming scores.
        HockeyGame.teamPower[1] = 1000;
        HockeyGame.ballOutOfBounds = false;
        HockeyGame.ballTeam = 0;
        for (int i = 0; i < 12; i++) {
            HockeyGame.players[i].hasBall = false;
            HockeyGame.players[i].posY = 0;
        }
        HockeyGame.ballVelX = 0;
        HockeyGame.ballVelY = 0;
        HockeyGame.ballX = 0;
        HockeyGame.ballY = -22500;
        int goals = HockeyGame.scores[1];
        press(FIRE);
        waitFor("the goal", () -> HockeyGame.scores[1] == goals + 1);
        assertTrue((Integer) get(HockeyGame.class, null, "goalCelebrationTimer") > 1);
        waitFor("the face-off after the goal", () -> !HockeyGame.playActive);
        waitFor("play again", () -> HockeyGame.playActive);

        int clock = (Integer) get(HockeyGame.class, null, "timeLeft");
        // Less than the full 180 seconds, and the wait after it proves the clock is still running.
        assertTrue(clock < 180);
        waitFor("the clock", () -> (Integer) get(HockeyGame.class, null, "timeLeft") < clock);

        // at 0:00 the result shows the score and the points
        endMatch(2, 1);
        waitForResult(113);
        assertEquals(1, GameCanvas.gameState);
        screen();
        assertEquals(1, menu().resultCode);
        press(FIRE);
        waitForState(115);
        // 2:1 is worth 15 points, which sit in the table row that name entry is filling.
        assertEquals(15, ((int[]) get(MenuScreen.class, menu(), "highScores"))[(Integer) get(MenuScreen.class, menu(), "entryIndex")]);
        press(FIRE);
        waitForState(118);
        press(FIRE);
        assertEquals(11, MenuScreen.state);
        assertTrue(HockeyGame.computerControl);
    }
}
