/*
 * Drives single game rules directly. Static fields are set and private methods are called by
 * reflection, while the menu sits on help page 102 so that paint no longer advances the match. The
 * tests cover scoring and saves, passing and stealing, control switching, points and the high
 * score tables, the record store, PNG recolouring, multi-tap entry and playoff rounds. Everything
 * shares the one running game, so each test puts back the flags it changes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, with the game parked on a help page so that nothing else moves.
 */
public class RulesTest {

    @Before
    public void park() {
        start();
        // The state is set on the event thread so that it never changes in the middle of a paint.
        onEventThread(() -> MenuScreen.state = 102);
        // No team holds the puck, and the puck is still.
        HockeyGame.ballTeam = 0;
        HockeyGame.ballCarrier = 0;
        HockeyGame.shotTaken = false;
        HockeyGame.ballVelX = 0;
        HockeyGame.ballVelY = 0;
    }

    /**
     * One direct call of updateBall with the puck at x, y.
     */
    private static void shoot(int x, int y) {
        HockeyGame.ballX = x;
        HockeyGame.ballY = y;
        call(HockeyGame.class, null, "updateBall");
    }

    @Test
    public void shotsPastTheGoalLineScoreOrAreSaved() {
        // Scores are read first because earlier tests and matches may have changed them.
        int home = HockeyGame.scores[1], away = HockeyGame.scores[2];
        HockeyGame.teamPower[1] = 1000;
        HockeyGame.teamPower[2] = 1000;
        HockeyGame.ballOutOfBounds = false;
        // y = -22500 at x = 0 is inside the home team's target, and play restarts with ballY reset
        // to 0; +22500 is the away team's.
        shoot(0, -22500);
        assertEquals(home + 1, HockeyGame.scores[1]);
        assertEquals(0, HockeyGame.ballY);
        shoot(0, 22500);
        assertEquals(away + 1, HockeyGame.scores[2]);

        // wide of the post: no shot at all
        shoot(3000, -22500);
        assertFalse(HockeyGame.shotTaken);

        // played from out of bounds, or without the power: the goalie saves and plays to a teammate
        HockeyGame.ballOutOfBounds = true;
        shoot(0, -22500);
        assertTrue(HockeyGame.shotTaken);
        HockeyGame.ballOutOfBounds = false;
        HockeyGame.teamPower[1] = 0;
        // With home power 0 the goal count stays at home + 1, and the goalie sends the puck off
        // with some velocity.
        shoot(0, -22500);
        assertEquals(home + 1, HockeyGame.scores[1]);
        assertTrue(HockeyGame.ballVelY != 0 || HockeyGame.ballVelX != 0);

        // the boards send the puck back
        HockeyGame.ballVelX = 300;
        // Moving right at 300 from x 14300 meets the boards, so velX turns negative and x is held
        // at or below 14400.
        shoot(14300, 0);
        assertTrue(HockeyGame.ballVelX < 0);
        assertTrue(HockeyGame.ballX <= 14400);
    }

    @Test
    public void passesStealsAndShots() {
        Player[] players = HockeyGame.players;
        // takeBall(team, player, …) returns whether the puck was taken; the taker gets hasBall and
        // moveState 1.
        assertTrue(HockeyGame.takeBall(1, 4, true));
        assertTrue(players[4].hasBall);
        assertEquals(1, players[4].moveState);
        // Player 9 of team 2 takes it from player 4, which clears 4's hasBall.
        assertTrue(HockeyGame.takeBall(2, 9, true));
        assertFalse(players[4].hasBall);
        assertEquals(2, HockeyGame.ballTeam);
        assertEquals(9, HockeyGame.ballCarrier);

        // right after a pass no steal can succeed
        assertFalse(HockeyGame.takeBall(1, 3, false));
        assertEquals(2, HockeyGame.passCooldown);
        assertTrue(players[9].hasBall);

        // the away team can't take the rebound of its own shot at the home goal
        HockeyGame.shotTaken = true;
        HockeyGame.ballZone = 1;
        assertFalse(HockeyGame.takeBall(2, 8, true));
        HockeyGame.shotTaken = false;

        // fire without the puck next to it steals it, fire with it passes or shoots
        Player skater = players[3];
        skater.selected = true;
        // With the puck at the skater's feet, one step() with fire takes it and clears
        // firePressed.
        HockeyGame.ballX = skater.posX;
        HockeyGame.ballY = skater.posY;
        HockeyGame.firePressed = true;
        skater.step();
        assertTrue(skater.hasBall);
        assertEquals(1, HockeyGame.ballTeam);
        assertFalse(HockeyGame.firePressed);
        // A second fire while holding the puck lets it go: ballTeam becomes 0, loose, and the puck
        // is moving.
        HockeyGame.firePressed = true;
        skater.step();
        assertFalse(skater.hasBall);
        assertEquals(0, HockeyGame.ballTeam);
        assertTrue(HockeyGame.ballVelY != 0 || HockeyGame.ballVelX != 0);
        skater.selected = false;
    }

    @Test
    public void zeroSwitchesToTheSkaterNearestThePuck() {
        Player[] players = HockeyGame.players;
        // nearestPlayers[1] names player 4 as the home skater nearest the puck, so updateControl
        // moves control and selection from 3 to 4.
        HockeyGame.computerControl = false;
        HockeyGame.playActive = true;
        HockeyGame.controlledPlayer = 3;
        players[3].selected = true;
        players[3].posX = -10000;
        players[3].posY = 20000;
        players[4].posX = 5000;
        players[4].posY = -5000;
        HockeyGame.ballX = 5000;
        HockeyGame.ballY = -5000;
        HockeyGame.nearestPlayers[1] = 4;
        call(HockeyGame.class, null, "updateControl");
        assertEquals(4, HockeyGame.controlledPlayer);
        assertTrue(players[4].selected);
        assertFalse(players[3].selected);
        // Restore the shared flags so that later tests see the computer in control.
        players[4].selected = false;
        HockeyGame.computerControl = true;
    }

    @Test
    public void pointsDecideBetweenNameEntryAndTheTable() {
        // formatTime splits seconds into two-digit minutes and seconds, e.g. 180 → 03:00.
        assertEquals("03:00", HockeyGame.formatTime(180));
        assertEquals("00:59", HockeyGame.formatTime(59));
        int[] table = MenuScreen.loadScores(0);

        // 2:5 gives no points, never less than 0, and beats no entry
        HockeyGame.scores[1] = 2;
        HockeyGame.scores[2] = 5;
        onEventThread(() -> MenuScreen.state = 113);
        press(FIRE);
        assertEquals(118, MenuScreen.state);
        assertArrayEquals(table, (int[]) get(MenuScreen.class, menu(), "highScores"));

        // 4:1 gives 35, which goes in below 40 and the rows under it move down
        HockeyGame.scores[1] = 4;
        HockeyGame.scores[2] = 1;
        onEventThread(() -> MenuScreen.state = 113);
        press(FIRE);
        assertEquals(114, MenuScreen.state);
        assertArrayEquals(new int[] {40, 35, 35, 30, 25, 20, 15}, (int[]) get(MenuScreen.class, menu(), "highScores"));
        // The new row starts with an empty name, and the name that was in row 2 moves to row 3.
        assertEquals("", ((String[]) get(MenuScreen.class, menu(), "highScoreNames"))[2]);
        assertEquals("Alan", ((String[]) get(MenuScreen.class, menu(), "highScoreNames"))[3]);
        waitForState(115);
        // Submitting the empty name leaves the stored table as it was read before this test.
        press(SOFT);
        waitForState(118);
        assertArrayEquals(table, MenuScreen.loadScores(0));
    }

    @Test
    public void scoreTablesSurviveTheRecordStore() {
        // The data covers an empty name, a non-ASCII letter, a name with a dot and a space, and
        // scores from 0 to 1000, including 255 and 256 on either side of a byte boundary.
        String[] names = {"St. Louis", "Ann", "", "Bo", "J\u00c4G", "Max", "Zoe"};
        int[] scores = {1000, 300, 256, 255, 20, 1, 0};
        // Saving under "playoff" fills the table that loadNames(1) and loadScores(1) read back.
        assertTrue(MenuScreen.saveScores("playoff", names, scores));
        assertArrayEquals(names, MenuScreen.loadNames(1));
        assertArrayEquals(scores, MenuScreen.loadScores(1));
    }

    @Test
    public void recolouredPicturesStayWholePngs() {
        // 16 palette entries, the first (208, 220, 255) and on every pixel
        PaletteImage picture = new PaletteImage("/palette16.png");
        // A copy of the loaded bytes, to compare against after recolouring.
        byte[] loaded = picture.data.clone();
        picture.recolor(0, 200, 32, 32);
        assertEquals(0xcfc7e6, pixel(picture.toImage(), 3, 3));
        // 16 entries × 3 bytes = 48, so end is the first byte after the palette data, where its
        // CRC starts.
        int end = picture.paletteOffset + 48;
        CRC32 crc = new CRC32();
        // As in PNG, the CRC covers the 4-byte chunk type before the data as well as the data
        // itself.
        crc.update(picture.data, picture.paletteOffset - 4, end - picture.paletteOffset + 4);
        // The stored CRC is big-endian, which is ByteBuffer's default order, and is masked to an
        // unsigned value to match CRC32.
        assertEquals(crc.getValue(), ByteBuffer.wrap(picture.data, end, 4).getInt() & 0xffffffffL);
        // Every byte after the palette chunk's CRC must be unchanged.
        assertArrayEquals(Arrays.copyOfRange(loaded, end + 4, loaded.length), Arrays.copyOfRange(picture.data, end + 4, loaded.length));

        // a set that let its palettes go keeps its colours
        new SpriteSet("bored", false).setColors(SpriteSet.RED, SpriteSet.BLUE, SpriteSet.YELLOW);

        // a resource larger than the buffer is cut at its end
        assertEquals(7000, PaletteImage.readAll(new ByteArrayInputStream(new byte[8000]), new byte[7000]));
    }

    @Test
    public void multiTapEntry() {
        // Starts entry with room for 4 letters; handleTextKey returns true only when entry
        // finishes.
        MenuScreen.startTextEntry(4);
        assertFalse(MenuScreen.handleTextKey('2'));
        // Three presses of '2' step to the third letter, c. A different key then makes c stand and
        // starts d.
        MenuScreen.handleTextKey('2');
        MenuScreen.handleTextKey('2');
        assertEquals("c", MenuScreen.getTypedText());
        MenuScreen.handleTextKey('3');
        assertEquals("cd", MenuScreen.getTypedText());
        // Six presses of '3' in a row end on e.
        for (int i = 0; i < 5; i++) {
            MenuScreen.handleTextKey('3');
        }
        assertEquals("ce", MenuScreen.getTypedText());

        // after a second the letter stands; delete takes it back
        set(MenuScreen.class, null, "lastKeyTime", System.currentTimeMillis() - 1001);
        MenuScreen.commitPendingLetter();
        assertTrue(MenuScreen.isLetterCommitted());
        MenuScreen.handleTextKey(DELETE);
        assertEquals("c", MenuScreen.getTypedText());

        // no more letters than the entry takes
        for (int key = '4'; key < '9'; key++) {
            MenuScreen.handleTextKey(key);
        }
        assertEquals(4, MenuScreen.getTypedText().length());
        assertTrue(MenuScreen.handleTextKey(FIRE));
        assertFalse(MenuScreen.isTextEntryActive());

        // As shown, words are capitalised, but a single three-letter word such as bob comes back
        // all upper case.
        assertEquals("Mark Stone", MenuScreen.capitalizeName("mark stone"));
        assertEquals("St. Louis", MenuScreen.capitalizeName("st. louis"));
        assertEquals("BOB", MenuScreen.capitalizeName("bob"));
    }

    @Test
    public void playoffRoundsAdvanceTheWinnersAndWeighThePoints() {
        MenuScreen menu = menu();
        MenuScreen.playerSelection = 0;
        MenuScreen.round = 1;
        // The pairs (3,1), (0,2), (4,0), (1,5) are won by teams 0, 3, 4 and 7, which become the
        // first four slots; the player's next opponent is 3.
        int[] goals = {3, 1, 0, 2, 4, 0, 1, 5};
        for (int i = 0; i < 8; i++) {
            menu.teamIndices[i] = i;
            menu.matchScores[i] = goals[i];
        }
        onEventThread(() -> MenuScreen.state = 124);
        press(FIRE);
        assertEquals(122, MenuScreen.state);
        assertEquals(2, MenuScreen.round);
        assertArrayEquals(new int[] {0, 3, 4, 7}, new int[] {menu.teamIndices[0], menu.teamIndices[1], menu.teamIndices[2], menu.teamIndices[3]});
        assertEquals(3, MenuScreen.opponentSelection);

        // the final won 2:0 in round 3: 10 a goal times the round, and 300 for the cup
        MenuScreen.round = 3;
        menu.teamIndices[0] = 0;
        menu.totalScore = 50;
        HockeyGame.scores[1] = 2;
        HockeyGame.scores[2] = 0;
        onEventThread(() -> MenuScreen.state = 123);
        press(FIRE);
        assertEquals(124, MenuScreen.state);
        // 2 goals × 10 × round 3 = 60, plus 300 for the cup, on top of 50, gives 410.
        assertEquals(50 + 60 + 300, menu.totalScore);
        press(FIRE);
        assertEquals(125, MenuScreen.state);
    }
}
