/*
 * Runs one hockey match of twelve players. It loads the text, sprites and splash images, sets both
 * teams from the menu's selections, advances the simulation each frame and draws the rink,
 * players, ball and score overlay. Almost all state is static, so Player, MenuScreen and
 * GameCanvas read and write the ball, score and camera fields directly. Positions are in world
 * units of one hundredth of a pixel; the rink spans ±14400 by ±25600 and the goal lines sit at
 * ±22200. Each update runs the clock, steps every player, handles face-off and goal pauses,
 * spreads bookkeeping over four frames, then moves the ball and camera, and paint renders that
 * state through the camera's pixel offset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HockeyGame {

    public static int frameCount = 0;
    /**
     * Camera fields are in world units. viewX and viewY hold the same camera position in pixels,
     * and centerX and centerY are half the canvas size, so the camera point lands in the middle of
     * the screen.
     */
    public static int cameraX, cameraY, cameraMaxX, cameraMaxY, cameraMinX, cameraMinY, viewX, viewY, screenWidth, screenHeight, centerX, centerY;
    /**
     * Goal positions in pixels per side, equal to goalYs divided by 100; index 0 is the centre.
     */
    public final static int goalOffsets[] = {0, 222, -222};
    /**
     * Goal-line Y per side in world units: index 1 is the positive end, where team 2 scores, and
     * index 2 is the negative end, where team 1 scores, as updateBall checks.
     */
    public final static short goalYs[] = {0, 22200, -22200};
    /**
     * Indexed by team number 1 or 2 and filled from teamStats by startMatch.
     */
    public static int[] teamSkill = new int[3];
    /**
     * While true, the controlled player never gets its selected flag, so no player is marked as
     * steered by the user.
     */
    public static boolean computerControl = true;

    private static boolean countdownPaused;

    /**
     * switchPending makes the next update run updateControl once and then clears it.
     */
    public static boolean upHeld, downHeld, rightHeld, leftHeld, firePressed, switchPending;
    private InputController input;
    public static SpriteSet rinkSprites, homeSprites, awaySprites;
    private static int[] teamRating = new int[3];
    private static Graphics graphics;
    /**
     * Indexes 0 to 5 form team 1 and 6 to 11 form team 2, as pickNearestPlayer assumes; the loops
     * in this class touch only indexes 0 to 11.
     */
    public static Player[] players = new Player[13];
    /**
     * faceOffTimer counts frames once everyone has settled. goalCelebrationTimer counts frames of
     * the goal pause. lastGoalSide is the goalYs index the camera shows during that pause.
     * lastTakeTime is the value of timeLeft at the last change of possession.
     */
    private static int faceOffTimer, goalAttempts = 0, lastGoalSide, goalCelebrationTimer, lastTakeTime;
    /**
     * Arrays are indexed by team 1 or 2; scoreLabels holds the text form at index team minus one.
     */
    public static int[] scores = {0, 0, 0}, teamPower = new int[3], teamSpeed = new int[3];
    public static Random random = new Random();
    /**
     * shotTaken is set by a missed goal attempt and cleared by the next successful take.
     * ballOutOfBounds marks a kick that attemptGoal will not let score.
     */
    public static boolean shotTaken = false, ballOutOfBounds;
    /**
     * ballTeam is 0 while the ball is free, otherwise the holding team. ballCarrier is the
     * holder's index and 0 when the ball is free, so 0 also means no carrier. ballLead is the free
     * ball's position four frames ahead, and ballZone is the third of the rink that lead lies in.
     * passCooldown drops by one each frame; it is set to 5 after a take or release and to 2 after
     * a failed take.
     */
    public static int ballOffsetX, ballTeam, ballX, ballY, ballLeadX, ballLeadY, ballOffsetY, passCooldown, ballZone, ballVelX, ballVelY, ballCarrier;
    /**
     * Index, per team 1 or 2, of the player nearest the ball's lead position, refreshed by
     * pickNearestPlayer.
     */
    public static byte[] nearestPlayers = new byte[3];
    /**
     * Loading progress: 1 while loadGame runs, 2 once the match is set up, 3 while the second
     * splash slides in, and 4 after drawLoadingScreen has loaded the sprites.
     */
    public short loadStage = 0;
    private static int targetCameraX, targetCameraY;
    /**
     * Frame counter whose two low bits choose which bookkeeping task update runs.
     */
    private static int tick;
    /**
     * Player steered by input and followed by the camera.
     */
    public static int controlledPlayer;
    /**
     * Number of players still moving to their face-off positions
     */
    public static int playersSettling;
    /**
     * Set to false by resetKickoff and resetFormation; only updateFaceOff sets it back to true,
     * when its timer runs out.
     */
    public static boolean playActive;
    /**
     * x, y pairs per player index. In kickoffLayout team 1 waits in the positive half and team 2
     * in the negative, with players 3 and 9 beside the centre spot. defaultLayout is the starting
     * and end-of-match formation: team 1 is lined up along the right edge and team 2 along the
     * left edge, with indexes 0 and 6 on the positive goal line. homeLayout gives each player's
     * home position.
     */
    private final static short kickoffLayout[] = {
        0, 22000, -4500, 2000, 4500, 2000, 1000, 1000, -2000, 5000, 2000, 5000,
        0, -22000, -4500, -1500, 4500, -1500, -950, -200, -2000, -4500, 2000, -4500,
        0, 0
    }, defaultLayout[] = {
        0, goalYs[1], 14400, 0, 12900, 0, 11400, 0, 9900, 0, 8400, 0,
        -14400, goalYs[1], -14400, 0, -14400, 0, -14400, 0, -14400, 0, -14400, 0,
        -14400, 14400
    }, homeLayout[] = {
        0, 22000, -6400, -3700, 6400, -3700, 1000, 1000, -4400, 13200, 4400, 13200,
        0, -22400, -6400, 3700, 6400, 3700, -1000, -1000, -4400, -13200, 4400, -13200,
        12800, 25600
    };
    /**
     * Countdown timer in seconds
     */
    private static int timeLeft = 0;

    /**
     * Loading and drawing stage of the game screen
     */
    public static int screenState = 0;
    /**
     * Sixteen teams, three values each, read at selection*3 as speed, power and skill. Speed
     * becomes the kicked ball's speed in world units per frame. Power is the goal chance out of
     * 128. The sum of all three divided by 100 is the rating used for steals.
     */
    public final static short teamStats[] = {
        300, 30, 240, 400, 30, 250, 400, 35, 250, 400, 35, 260, 400, 35,
        260, 400, 45, 260, 400, 45, 260, 400, 40, 270, 600, 40, 270, 600,
        40, 270, 600, 45, 270, 800, 45, 290, 800, 45, 290, 800, 50, 290,
        800, 50, 290, 1000, 55, 310
    };
    /**
     * First line of text.txt, shown while the match graphics load
     */
    public static String loadingText;
    private static String scoreLabels[];
    private static String clockText;
    private static long lastClockUpdate;
    private int halfBannerHeight;
    /**
     * teamImages[0] belongs to the player's team and is drawn bottom-left; teamImages[1] belongs
     * to the opponent and is drawn top-left.
     */
    private Image teamImages[], splashImage;
    /**
     * Pixels the splash is shifted right. It starts at screenWidth and drops by 4 per loading
     * frame until the image is centred.
     */
    private int splashOffset = 0;
    /**
     * Rink tile size in pixels; the spacing equals the tile size, so tiles join edge to edge.
     */
    private static int tileWidth = 48, tileHeight = 64, spacingX = 48, spacingY = 64;
    /**
     * Eight vectors of length about 800 (565 * √2 ≈ 799). A direction code shifted right by 2
     * gives the x entry and the next entry is y, so code 8 reads (565, 565).
     */
    private final static short directionVectors[] = {
        0, 800, 565, 565, 800, 0, 565, -565, 0, -800, -565, -565, -800, 0, -565, 565
    };
    /**
     * Player indexes in painting order. sortDrawOrder keeps them roughly sorted by posY, so
     * players lower on screen are painted over those above.
     */
    private static byte drawOrder[] = {6, 10, 11, 1, 2, 9, 3, 7, 8, 4, 5, 0};

    /**
     * Derives screen geometry and camera limits that keep the view inside the 288 by 512 pixel
     * rink. For example, a 176-pixel-wide canvas gives centerX 88 and cameraMaxX = 14400 - 8800 =
     * 5600.
     */
    public HockeyGame() {
        halfBannerHeight = GameCanvas.bannerImage.getHeight() >> 1;
        teamImages = new Image[2];
        scoreLabels = new String[2];
        input = new InputController(this);
        screenWidth  = GameCanvas.canvasWidth;
        screenHeight = GameCanvas.canvasHeight;
        centerX = screenWidth  >> 1;
        centerY = screenHeight >> 1;
        cameraMaxX = 14400 - centerX * 100;
        cameraMinX = -14400 + centerX * 100;
        cameraMaxY = 25600 - centerY * 100;
        // Unlike the other three limits, the top limit lets the view reach 64 pixels past the
        // rink's edge.
        cameraMinY = -25600 + (centerY - 64) * 100;
    }

    /**
     * Prepares a fresh match from MenuScreen's selections: copies team stats, places all twelve
     * players, frees the ball, zeroes the scores and schedules a face-off. The 180-second clock
     * stays held until the first draw. players[0..11] must already exist.
     */
    public static void startMatch() {

        int layoutIndex = 0;

        int speedBonus = 0, powerBonus = 0, skillBonus = 0;
        if (MenuScreen.round > 1) {
            speedBonus = (MenuScreen.round - 1) * teamStats[MenuScreen.opponentSelection * 3 + 0] / 10;
            powerBonus = (MenuScreen.round - 1) * teamStats[MenuScreen.opponentSelection * 3 + 1] / 10;
            skillBonus = (MenuScreen.round - 1) * teamStats[MenuScreen.opponentSelection * 3 + 2] / 10;
        }

        teamSpeed[1] = teamStats[MenuScreen.playerSelection * 3 + 0];
        teamSpeed[2] = teamStats[MenuScreen.opponentSelection * 3 + 0];
        teamPower[1] = teamStats[MenuScreen.playerSelection * 3 + 1];
        teamPower[2] = teamStats[MenuScreen.opponentSelection * 3 + 1];
        teamSkill[1] = teamStats[MenuScreen.playerSelection * 3 + 2];
        teamSkill[2] = teamStats[MenuScreen.opponentSelection * 3 + 2];

        // Example rating: 300 + 30 + 240 = 570, divided by 100 gives 5.
        teamRating[1] = (teamSpeed[1] + teamPower[1] + teamSkill[1]) / 100;
        teamRating[2] = (teamSpeed[2] + teamPower[2] + teamSkill[2]) / 100;

        // Each player reads the same pair index from both layouts: its position from defaultLayout
        // and its home from homeLayout, before setup runs.
        for (int index = 0; index < 12; index++) {
            players[index].posX   = defaultLayout[layoutIndex];
            players[index].homeX = homeLayout[layoutIndex++];
            players[index].posY   = defaultLayout[layoutIndex];
            players[index].homeY = homeLayout[layoutIndex++];
            players[index].setup(index);
        }

        ballTeam = 0;
        ballCarrier = 0;
        controlledPlayer = 3;
        ballY = 0;
        ballX = 0;

        if (computerControl) {
            players[controlledPlayer].selected = false;
        } else {
            players[controlledPlayer].selected = true;
        }

        // Players start in the default formation and are then sent towards their face-off spots.
        resetKickoff();

        ballVelX = 0;
        ballVelY = 0;

        scores[1] = 0;
        scores[2] = 0;

        scoreLabels[0] = "0";
        scoreLabels[1] = "0";

        goalCelebrationTimer = 0;

        random.setSeed(System.currentTimeMillis());
        Runtime.getRuntime().gc();

        // The clock stays frozen until updateFaceOff's first draw clears this flag.
        countdownPaused = true;
        timeLeft = 180;
    }

    /**
     * Sends all twelve players towards their face-off spots, stops play and arms the 50-frame
     * face-off timer. updateFaceOff does nothing until playersSettling drops below 1.
     */
    public static void resetKickoff() {
        int layoutIndex = 0;

        playActive = false;
        players[controlledPlayer].selected = false;
        faceOffTimer = 50;

        for (int p = 0; p < 12; p++) {
            players[p].targetX = kickoffLayout[layoutIndex++];
            players[p].targetY = kickoffLayout[layoutIndex++];
            players[p].settling = true;
        }

        playersSettling = 12;
    }

    /**
     * Same as resetKickoff, but it targets defaultLayout and leaves the face-off timer alone;
     * endMatch uses it.
     */
    private static void resetFormation() {
        int layoutIndex = 0;

        playActive = false;
        players[controlledPlayer].selected = false;

        for (int p = 0; p < 12; p++) {
            players[p].targetX = defaultLayout[layoutIndex++];
            players[p].targetY = defaultLayout[layoutIndex++];
            players[p].settling = true;
        }

        playersSettling = 12;
    }

    /**
     * Works only once every player has settled. Players 3 and 9 get moveState 1, and after the
     * 50-frame timer runs out sound 2 plays, the clock starts and play resumes. Under human
     * control, player 3 becomes the selected player.
     */
    private static void updateFaceOff() {
        if (!(playersSettling < 1)) {
            return;
        }

        players[9].moveState = 1;
        players[3].moveState = 1;

        faceOffTimer--;
        if (faceOffTimer == 0) {
            GameCanvas.sound.play(2);

            if (countdownPaused) {
                countdownPaused = false;
            }

            playActive = true;

            if (!computerControl) {
                controlledPlayer = 3;
                players[3].selected = true;
            }
        }
    }

    /**
     * Approximates the length of the vector (dx, dy) without a square root.
     */
    public static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }

        int min, max;
        if (dx < dy) {
            min = dx;
            max = dy;
        } else {
            min = dy;
            max = dx;
        }

        // Weights the larger part by 246/256 ≈ 0.96 and the smaller by 102/256 ≈ 0.40. For
        // example, (300, 400) gives (400*246 + 300*102) >> 8 = 503 against a true 500. The error
        // stays within about 5 percent, but a vector such as (1, 0) rounds down to 0, which
        // callers check for before dividing.
        return ((max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1)) >> 8;
    }

    /**
     * Marks the given team's player nearest the ball's lead position, skipping whoever holds the
     * ball. Coordinates are shifted right by 7 (cells of 128 world units) so the squared sums stay
     * small. On a tie the lower index wins, because only a strictly smaller distance replaces the
     * best.
     */
    private static void pickNearestPlayer(int team) {
        int bestIndex = 0;
        // The old flag is cleared first, so only one player per team stays marked.
        players[nearestPlayers[team]].nearest = false;

        // Team 1 searches indexes 0 to 5 and team 2 searches 6 to 11.
        int searchIndex = (team - 1) * 6;
        int maxIndex = searchIndex + 6;
        int ballCellX = ballLeadX >> 7;
        int ballCellY = ballLeadY >> 7;
        int bestDist = Integer.MAX_VALUE;

        for (; searchIndex < maxIndex; searchIndex++) {
            if (players[searchIndex].hasBall) {
                continue;
            }

            int dx = (players[searchIndex].posX >> 7) - ballCellX;
            int dy = (players[searchIndex].posY >> 7) - ballCellY;
            int dist = dx * dx + dy * dy;

            if (dist < bestDist) {
                bestDist = dist;
                bestIndex = searchIndex;
            }
        }

        nearestPlayers[team] = (byte) bestIndex;
        players[bestIndex].nearest = true;
    }

    /**
     * Direction code (0 to 56 in steps of 8) from the controlled player towards the target.
     */
    private static int directionTo(int targetX, int targetY) {
        // Code 0 to 56 in steps of 8. A horizontal offset gives 48 to the left and 16 otherwise;
        // each other quadrant chooses between two codes.
        int dx = targetX - players[controlledPlayer].posX;
        int dy = targetY - players[controlledPlayer].posY;

        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);

        // The integer test absDx / absDy <= 1 holds when absDx is below twice absDy. For example,
        // dx = 300 and dy = 200 give 300 / 200 = 1, so the code is 8. A purely vertical offset
        // gives 32 when dy < 0 and 0 when dy > 0.
        if (absDy == 0) {
            if (dx < 0) {
                return 48;
            } else {
                return 16;
            }
        } else if (dy < 0) {
            if (dx < 0) {
                return absDx / absDy <= 1 ? 40 : 48;
            } else {
                return absDx / absDy <= 1 ? 32 : 24;
            }
        } else if (dx > 0) {
            return absDx / absDy <= 1 ? 8 : 16;
        } else {
            return absDx / absDy <= 1 ? 0 : 56;
        }
    }

    /**
     * Resolves a free ball that crossed a goal line. On a goal, the score and its label rise, the
     * ball returns to centre and a 100-frame pause starts. On a miss, the ball is kicked towards
     * one of the four players after goalieIndex.
     */
    private static void attemptGoal(int goalieIndex, int team) {
        goalAttempts++;
        // A kick flagged ballOutOfBounds can never score. For example, power 40 gives 40 chances
        // in 128, about 31%.
        if ((random.nextInt() & 127) < teamPower[team] && !ballOutOfBounds) {
            GameCanvas.sound.play(1);
            scores[team]++;
            scoreLabels[team - 1] = Long.toString(scores[team]);
            ballVelY = 0;
            ballVelX = 0;
            ballY = 0;
            ballX = 0;
            // 3 - team swaps 1 and 2, giving the goalYs index of the goal just scored in, which
            // the camera centres on during the pause.
            lastGoalSide = 3 - team;
            goalCelebrationTimer = 100;
            System.err.println(new StringBuffer().append("versuche ").append(goalAttempts).append("eigene Tor ").append(scores[1]).append(" gegnerische Tor ").append(scores[2]).toString());
        } else {
            System.err.println("versuch");
            // Targets goalieIndex + 1 to + 4 with an x offset from -63 to 64, which in aimAtPlayer
            // changes only the kick speed. shotTaken then stops team 2 from taking the ball in
            // zone 1.
            aimAtPlayer(goalieIndex + 1 + (random.nextInt() & 3), 64 - (random.nextInt() & 127));
            shotTaken = true;
        }
    }

    private static void updateControl() {
        // Under human control, control jumps to whichever team 1 player carries the ball. Because
        // carrier 0 means nobody, index 0 is never chosen this way.
        if (controlledPlayer != ballCarrier && ballTeam == 1 && !computerControl && ballCarrier != 0) {
            players[controlledPlayer].selected = false;
            controlledPlayer = ballCarrier;
            players[controlledPlayer].selected = true;
        }
        // Nothing changes when the controlled player is already the nearest player or the carrier.
        if (controlledPlayer == nearestPlayers[1]) {
            return;
        }
        if (controlledPlayer == ballCarrier) {
            return;
        }

        int distSelected = approxDistance(
            players[controlledPlayer].posX - ballX,
            players[controlledPlayer].posY - ballY
        );
        int distNearest = approxDistance(
            players[nearestPlayers[1]].posX - ballX,
            players[nearestPlayers[1]].posY - ballY
        );

        // Switches only during play, never to index 0, and only when the current player is more
        // than twice as far from the ball as the nearest one. For example, 5000 against 2000
        // switches, since 5000 > 4000.
        if (distSelected > distNearest + distNearest && playActive && nearestPlayers[1] != 0) {
            players[controlledPlayer].selected = false;
            controlledPlayer = nearestPlayers[1];
            if (computerControl) {
                players[controlledPlayer].selected = false;
            } else {
                players[controlledPlayer].selected = true;
            }
        }
    }

    /**
     * Draws a four-part rink marking centred on the given world position.
     *
     * @param worldX
     * @param worldY
     * @param kind
     */
    private void drawFaceOffCircle(int worldX, int worldY, int kind) {

        // Here world arguments are pixels, not hundredths: screen position is world position minus
        // view plus screen centre.
        int screenX = -viewX + worldX + centerX;
        int screenY = -viewY + worldY + centerY;

        // Drawing is skipped when the centre lies more than 40 pixels outside the screen on any
        // side.
        if (
            (screenX + 40) >= 0
            && (screenX - screenWidth - 40) <= 0
            && (screenY + 40) >= 0
            && (screenY - screenHeight - 40) <= 0) {
        } else {
            return;
        }

        // Four frames sit half a tile around the centre: kind 1 uses frames 6, 7, 16 and 17, kind
        // 0 uses 8, 9, 18 and 19, and any other kind draws nothing.
        int halfW = tileWidth >> 1;
        int halfH = tileHeight >> 1;
        if (kind == 1) {
            rinkSprites.drawFrame(graphics, 6, screenX - halfW, screenY - halfH);
            rinkSprites.drawFrame(graphics, 7, screenX + halfW, screenY - halfH);
            rinkSprites.drawFrame(graphics, 16, screenX - halfW, screenY + halfH);
            rinkSprites.drawFrame(graphics, 17, screenX + halfW, screenY + halfH);
        } else if (kind == 0) {
            rinkSprites.drawFrame(graphics, 8, screenX - halfW, screenY - halfH);
            rinkSprites.drawFrame(graphics, 9, screenX + halfW, screenY - halfH);
            rinkSprites.drawFrame(graphics, 18, screenX - halfW, screenY + halfH);
            rinkSprites.drawFrame(graphics, 19, screenX + halfW, screenY + halfH);
        }
    }

    /**
     * Repeats frame 21 + kind every tileWidth pixels, starting tileWidth past startX and stopping
     * before endX. The whole line is skipped when it lies below the screen. For -144 to 144, tiles
     * land at -96, -48, 0, 48 and 96 relative to the view.
     */
    private void drawRinkLine(int startX, int worldY, int endX, int kind) {
        int screenX = -viewX + startX + (tileWidth >> 1) + centerX + (tileWidth >> 1);
        int screenEndX = -viewX + endX + centerX;
        int screenY = -viewY + worldY + centerY;

        if (screenY > screenHeight) {
            return;
        }

        for (; screenX < screenEndX; screenX += tileWidth) {
            rinkSprites.drawFrame(graphics, 21 + kind, screenX, screenY);
        }
    }

    /**
     * Draws frames 0 to 5 along y -256 at x -120, -72, -24, 24, 72 and 120, six tiles spanning the
     * 288-pixel rink. The row is skipped when it lies well above the screen.
     */
    private void drawTopStands() {
        int screenX = -viewX - 144 - (tileWidth >> 1) + centerX;
        int screenY = -viewY - 256 + centerY;

        if (screenY < -screenHeight + 80) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            screenX += spacingX;
            rinkSprites.drawFrame(graphics, i, screenX, screenY);
        }
    }

    /**
     * Draws the same row with frames 10 to 15 at y 224, then a black strip below it.
     */
    private void drawBottomStands() {
        int screenX = -viewX - 144 - (tileWidth >> 1) + centerX;
        int screenY = -viewY + 256 - (tileHeight >> 1) + centerY;

        if (screenY > screenHeight + 16) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            screenX += spacingX;
            rinkSprites.drawFrame(graphics, i + 10, screenX, screenY);
        }

        graphics.setClip(0, screenY + 16, screenHeight, 16);
        graphics.setColor(0);
        graphics.fillRect(0, screenY + 16, screenHeight, 16);
    }

    private void drawRightWall() {
        // Puts a column of frame 20 tiles at x 144 (the left wall uses -144). rows = (512 - 32) /
        // 64 = 7, so the loop draws 8 tiles downward from y -256.
        int screenX = -viewX - 144 - (tileWidth >> 1) + centerX + 6 * spacingX + (tileWidth >> 1);

        if (screenX > screenWidth) {
            return;
        }

        int top    = -viewY - 256 + centerY;
        int bottom = -viewY + 256 - (spacingY >> 1) + centerY;
        int rows = (bottom - top) / spacingY;

        for (int r = 0; r < rows + 1; r++) {
            rinkSprites.drawFrame(graphics, 20, screenX - 1, top + r * spacingY);
        }
    }

    private void drawLeftWall() {
        int screenX = -viewX - 144 - (tileWidth >> 1) + centerX + (tileWidth >> 1);

        if (screenX < 0) {
            return;
        }

        int top    = -viewY - 256 + centerY;
        int bottom = -viewY + 256 - (spacingY >> 1) + centerY;
        int rows = (bottom - top) / spacingY;

        for (int r = 0; r < rows + 1; r++) {
            rinkSprites.drawFrame(graphics, 20, screenX - 1, top + r * spacingY);
        }
    }

    /**
     * The ball is stored in world units, so it is divided by 100 to get pixels; it uses frame 24.
     */
    private void drawBall() {
        int screenX = -viewX + ballX / 100 + centerX;
        int screenY = -viewY + ballY / 100 + centerY;
        rinkSprites.drawFrame(graphics, 24, screenX, screenY);
    }

    /**
     * goalOffsets are already in pixels. Goal 1 uses frame 25 and goal 2 uses frame 26.
     */
    private void drawGoal(int index) {
        rinkSprites.drawFrame(graphics, 24 + index, -viewX + centerX, -viewY + goalOffsets[index] + centerY);
    }

    public void paint(Graphics g) {
        // Loading spans several paints. State 0 shows loadingText on white and moves to 1, so that
        // text is on screen before the next paint calls loadSprites, which sets state 2.
        if (screenState != 2) {
            if (screenState == 0) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                MenuScreen.drawOutlinedText(g, loadingText, centerX, centerY - (GameCanvas.largeFont.getHeight() >> 1));
                screenState = 1;
            } else {
                loadSprites(true);
            }
            return;
        }

        graphics = g;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // The ice is a 288 by 512 pixel area centred on the world origin.
        int fieldTop  = -viewY + centerY - 256;
        int fieldLeft = -viewX + centerX - 144;

        graphics.setColor(240, 240, 240);
        graphics.fillRect(fieldLeft, fieldTop, 288, 512);

        drawRinkLine(-144, -223, 144, 0);
        drawRinkLine(-144, 0, 144, 0);
        drawRinkLine(-144, 223, 144, 0);
        drawRinkLine(-144, -84, 144, 1);
        drawRinkLine(-144, 84, 144, 1);

        drawFaceOffCircle(0, 0, 1);
        drawFaceOffCircle(-64, -152, 0);
        drawFaceOffCircle(64, -152, 0);
        drawFaceOffCircle(-64, 152, 0);
        drawFaceOffCircle(64, 152, 0);

        drawRightWall();
        drawLeftWall();
        drawTopStands();
        // The ball and far goal are drawn first and the depth-sorted players next; the near goal
        // and bottom stands go on top of the players.
        drawBall();
        drawGoal(2);

        for (int i = 0; i < 12; i++) {
            players[drawOrder[i]].draw(graphics);
        }

        drawGoal(1);
        drawBottomStands();

        // GOAL! shows while the pause timer is above 1. Face Off shows once faceOffTimer falls
        // below 10 while play is stopped, except in the menu states 113 and 123 that endMatch
        // sets.
        if (GameCanvas.gameState == 2 || MenuScreen.state == 131) {
            if (goalCelebrationTimer > 1) {
                MenuScreen.drawOutlinedText(graphics, "GOAL!", centerX, centerY);
            } else if (faceOffTimer < 10 && !playActive && MenuScreen.state != 113 && MenuScreen.state != 123) {
                MenuScreen.drawOutlinedText(graphics, "Face Off", centerX, centerY);
            }
        }

        graphics.setColor(50, 50, 200);
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Score overlay: team 1's image and score bottom-left, team 2's top-left, and the clock
        // top-right.
        if (GameCanvas.gameState == 2) {
            graphics.setFont(GameCanvas.largeFont);

            if (teamImages[0] != null) {
                graphics.drawImage(teamImages[0], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            }
            graphics.drawString(scoreLabels[0], 5, screenHeight - 12, Graphics.LEFT | Graphics.BOTTOM);

            if (teamImages[1] != null) {
                graphics.drawImage(teamImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawString(scoreLabels[1], 5, 12, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(clockText, screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Returns whether playerIndex of the given team gained the ball.
     */
    public static boolean takeBall(int team, int playerIndex, boolean certain) {
        // Unless certain, the take succeeds only when a random 0 to 127 is below the seconds since
        // the last take times the team rating. With rating 5 and 3 seconds that is 15 in 128,
        // about 12%; after 26 seconds the product is 130 and the take always succeeds.
        if ((random.nextInt() & 127) >= (lastTakeTime - timeLeft) * teamRating[team] && !certain) {
            passCooldown = 2;
            return false;
        }

        // After a missed shot, team 2 cannot take the ball while it is in zone 1.
        if (team == 2 && shotTaken && ballZone == 1) {
            return false;
        }

        shotTaken = false;
        lastTakeTime = timeLeft;
        // The old holder is cleared first, since ballCarrier 0 also stands for a free ball.
        players[ballCarrier].hasBall = false;
        ballTeam = team;
        ballCarrier = playerIndex;

        players[playerIndex].hasBall = true;
        players[playerIndex].moveState = 1;

        ballVelY = 0;
        ballVelX = 0;
        passCooldown = 5;
        return true;
    }

    /**
     * Each kick goes through here first, so any velocity set afterwards belongs to a loose ball.
     */
    public static void releaseBall() {
        GameCanvas.sound.play(0);
        players[ballCarrier].hasBall = false;
        ballTeam = 0;
        ballCarrier = 0;
        passCooldown = 5;
    }

    /**
     * Kicks the carried ball either towards the target spot of the team's nearest player or
     * straight at the opposing goal, goalYs[3 - team], depending on ballZone and random draws. It
     * then scales the velocity to the team's speed.
     */
    public static void aimKick(int team, boolean atGoal) {
        releaseBall();
        ballOutOfBounds = false;

        // In the team's own zone, a pass goes to the nearest player's target, except that indexes
        // 0 and 6, which start on the goal lines, are replaced by 3 and 9.
        if (ballZone == team) {
            if (nearestPlayers[team] == 0) {
                ballVelX = players[3].targetX - ballX;
                ballVelY = players[3].targetY - ballY;
            } else if (nearestPlayers[team] == 6) {
                ballVelX = players[9].targetX - ballX;
                ballVelY = players[9].targetY - ballY;
            } else {
                ballVelX = players[nearestPlayers[team]].targetX - ballX;
                ballVelY = players[nearestPlayers[team]].targetY - ballY;
            }
        }

        if (ballZone == 0) {
            if ((random.nextInt() & 7) < 1) {
                ballVelX = 0 - ballX;
                ballVelY = goalYs[3 - team] - ballY;
            } else {
                ballVelX = players[nearestPlayers[team]].targetX - ballX;
                ballVelY = players[nearestPlayers[team]].targetY - ballY;
            }
        }

        if (ballZone != team) {
            if (atGoal) {
                ballVelX = 0 - ballX;
                ballVelY = goalYs[3 - team] - ballY;
            }

            if ((random.nextInt() & 1) == 0) {
                ballVelX = 0 - ballX;
                ballVelY = goalYs[3 - team] - ballY;
            } else {
                ballVelX = players[nearestPlayers[team]].targetX - ballX;
                ballVelY = players[nearestPlayers[team]].targetY - ballY;
            }
        }

        // A kick from behind a goal line is flagged, so attemptGoal cannot turn it into a goal.
        if (Math.abs(ballY) > goalYs[1]) {
            ballOutOfBounds = true;
        }

        // Example scaling: (3000, 4000) has approximate length 5039, so speed 300 gives (178,
        // 238). A zero length leaves the ball still.
        int len = approxDistance(ballVelX, ballVelY);
        if (len != 0) {
            ballVelX = ballVelX * teamSpeed[team] / len;
            ballVelY = ballVelY * teamSpeed[team] / len;
        } else {
            ballVelX = 0;
            ballVelY = 0;
        }
    }

    /**
     * Kicks towards a player's target spot at the speed of that player's team. xOffset is added
     * only inside the length, so it alters the speed, not the direction: an offset of 64 adds 6400
     * to x before measuring.
     */
    public static void aimAtPlayer(int targetPlayerIndex, int xOffset) {
        releaseBall();
        ballVelX = players[targetPlayerIndex].targetX - ballX;
        ballVelY = players[targetPlayerIndex].targetY - ballY;

        int len = approxDistance(ballVelX + xOffset * 100, ballVelY);
        if (len != 0) {
            ballVelX = ballVelX * teamSpeed[players[targetPlayerIndex].team] / len;
            ballVelY = ballVelY * teamSpeed[players[targetPlayerIndex].team] / len;
        } else {
            ballVelX = 0;
            ballVelY = 0;
        }
    }

    /**
     * Kicks the ball towards a player found in direction code dir from the controlled player,
     * using directionTo.
     */
    public static void aimAtDirection(int dir) {
        releaseBall();
        int targetPlayer = -1;
        ballOutOfBounds = false;

        // Scans indexes 1 to 6, skipping the controlled player, and keeps the last one whose code
        // equals dir or dir + 8; for dir 56, code 0 also counts.
        for (int i = 1; i < 7; i++) {
            if (i == controlledPlayer) {
                continue;
            }
            int d = directionTo(players[i].posX, players[i].posY);
            if (dir == d || dir + 8 == d || dir - 56 == d) {
                targetPlayer = i;
            }
        }

        // With no match, the ball flies along the fixed vector for dir and is flagged out of
        // bounds.
        if (targetPlayer == -1) {
            int idx = dir >> 2;
            ballVelX = directionVectors[idx++];
            ballVelY = directionVectors[idx];
            ballOutOfBounds = true;
            return;
        }

        aimAtPlayer(targetPlayer, 0);

        // A pass made outside zone 2, or from behind a goal line, is flagged so it cannot score.
        if (ballZone != 2) {
            ballOutOfBounds = true;
        }
        if (Math.abs(ballY) > goalYs[1]) {
            ballOutOfBounds = true;
        }

    }

    private static void updateBall() {
        // Only a free ball moves here.
        if (ballTeam == 0) {
            // Friction keeps 126/128 of the speed each frame, so 800 becomes 787.
            ballVelX = ballVelX * 126 >> 7;
            ballVelY = ballVelY * 126 >> 7;
            ballX += ballVelX;
            ballY += ballVelY;

            // Walls reflect the velocity and place the ball one step back inside.
            if (ballX < -14400) {
                ballVelX = -ballVelX;
                ballX = -14400 + ballVelX;
            }
            if (ballX > 14400) {
                ballVelX = -ballVelX;
                ballX = 14400 + ballVelX;
            }
            if (ballY < -25600) {
                ballVelY = -ballVelY;
                ballY = -25600 + ballVelY;
            }
            if (ballY > 25600) {
                ballVelY = -ballVelY;
                ballY = 25600 + ballVelY;
            }

            // Passing 200 units beyond a goal line within 2400 units of centre triggers
            // attemptGoal: the negative end is team 1's target and the positive end is team 2's.
            if (ballY < goalYs[2] - 200 && ballX < 2400 && ballX > -2400) {
                attemptGoal(6, 1);
            }
            if (ballY > goalYs[1] + 200 && ballX < 2400 && ballX > -2400) {
                attemptGoal(0, 2);
            }

            // The lead is four frames of travel ahead; pickNearestPlayer and the camera aim at it.
            ballLeadX = ballX + (ballVelX << 2);
            ballLeadY = ballY + (ballVelY << 2);
        }

        // Zone 2 is below -7400, zone 0 is the middle and zone 1 is 7400 and up. The zone is
        // recomputed every frame, even while the ball is carried, from the last lead.
        if (ballLeadY < -7400) {
            ballZone = 2;
        } else if (ballLeadY < 7400) {
            ballZone = 0;
        } else {
            ballZone = 1;
        }
    }

    private static void updateCamera() {
        // During a goal pause the camera aims at the goal just scored in, and while play is
        // stopped it aims at centre. Otherwise it aims at the midpoint of the controlled player's
        // target and the ball lead, with Y stretched by 10/8.
        if (goalCelebrationTimer > 0) {
            targetCameraX = 0;
            targetCameraY = goalYs[lastGoalSide];
        } else if (!playActive && goalCelebrationTimer < 1) {
            targetCameraX = 0;
            targetCameraY = 0;
        } else {
            // + binds before >>, so this halves the sum.
            targetCameraX = players[controlledPlayer].targetX + ballLeadX >> 1;
            targetCameraY = players[controlledPlayer].targetY + ballLeadY >> 1;
            targetCameraY = targetCameraY * 10 >> 3;
        }

        // The camera moves a tenth of the remaining gap each frame: 10000 away moves 1000, then
        // 900.
        cameraX += (targetCameraX - cameraX) / 10;
        cameraY += (targetCameraY - cameraY) / 10;

        // Clamping after easing keeps the view within the constructor's limits.
        if (cameraX > cameraMaxX) {
            cameraX = cameraMaxX;
        }
        if (cameraX < cameraMinX) {
            cameraX = cameraMinX;
        }
        if (cameraY > cameraMaxY) {
            cameraY = cameraMaxY;
        }
        if (cameraY < cameraMinY) {
            cameraY = cameraMinY;
        }

        viewX = cameraX / 100;
        viewY = cameraY / 100;
    }

    /**
     * For example, 75 gives "01:15" and 180 gives "03:00".
     */
    public static String formatTime(int seconds) {
        int minutes = seconds / 60;
        seconds -= minutes * 60;

        StringBuffer sb = new StringBuffer();
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(Long.toString(minutes)).append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(Long.toString(seconds));
        return sb.toString();
    }

    /**
     * Called when the clock stands at zero. It moves MenuScreen from state 51 to 113, or from 61
     * to 123, with a one-second deadline, then returns players to defaultLayout, drops both team
     * images, rereads the text and leaves gameState 2. In state 61 a level score returns early, so
     * the match goes on and updateClock calls this again each second.
     */
    private void endMatch() {
        GameCanvas.sound.play(2);
        long now = System.currentTimeMillis();
        if (MenuScreen.state == 51) {
            MenuScreen.deadline = now + 1000;
            MenuScreen.state = 113;
        }
        if (MenuScreen.state == 61) {
            if (scores[1] == scores[2]) {
                return;
            }
            MenuScreen.deadline = now + 1000;
            MenuScreen.state = 123;
        }
        resetFormation();
        teamImages[0] = null;
        teamImages[1] = null;
        loadText();
        GameCanvas.gameState = 1;
    }

    private void updateClock() {
        long now = System.currentTimeMillis();
        // Runs at most once a second, and only in gameState 2. The countdown holds while
        // countdownPaused is set; at zero, endMatch is tried instead.
        if (now - lastClockUpdate >= 1000 && GameCanvas.gameState == 2) {
            if (timeLeft > 0) {
                if (!countdownPaused) {
                    timeLeft--;
                }
            } else {
                endMatch();
            }
            clockText = formatTime(timeLeft);
            lastClockUpdate = now;
        }
    }

    public void update() {
        frameCount++;
        updateClock();

        // On about half the frames, chosen at random, players step in reverse order, so no index
        // always moves first.
        if ((random.nextInt() & 1) == 0) {
            for (int i = 11; i > -1; i--) {
                players[i].step();
                players[i].animate();
            }
        } else {
            for (int i = 0; i < 12; i++) {
                players[i].step();
                players[i].animate();
            }
        }

        if (passCooldown != 0) {
            passCooldown--;
        }

        tick++;

        if (!playActive) {
            updateFaceOff();
        }

        // During the goal pause the ball is pinned at centre and nobody holds it; the pause's last
        // frame starts a new face-off.
        if (goalCelebrationTimer > 0) {
            goalCelebrationTimer--;
            ballY = 0;
            ballX = 0;
            ballVelX = 0;
            ballVelY = 0;

            for (int i = 0; i < 12; i++) {
                if (players[i].hasBall) {
                    players[i].hasBall = false;
                }
            }

            ballTeam = 0;
            if (goalCelebrationTimer == 0) {
                resetKickoff();
            }
        }

        if (switchPending) {
            updateControl();
            switchPending = false;
        }

        // Work is spread over four frames: draw-order sort, team 1's nearest player, control
        // switch, then team 2's nearest player.
        switch (tick & 3) {
        case 0:
            sortDrawOrder();
            break;
        case 1:
            pickNearestPlayer(1);
            break;
        case 2:
            updateControl();

            break;
        case 3:
            pickNearestPlayer(2);
        default:
            break;
        }

        // The ball moves after players and control, and the camera follows the ball lead updated
        // this frame.
        updateBall();
        updateCamera();
    }

    /**
     * Does one bubble-sort pass per call; since it runs every fourth frame, the order settles over
     * several calls rather than at once.
     */
    private static void sortDrawOrder() {
        for (byte i = 0; i < 11; i++) {
            if (players[drawOrder[i]].posY > players[drawOrder[i + 1]].posY) {
                byte tmp = drawOrder[i];
                drawOrder[i] = drawOrder[i + 1];
                drawOrder[i + 1] = tmp;
            }
        }
    }

    public void drawLoadingScreen(Graphics g) {
        // Stage 3 slides the splash left 4 pixels per call; a 176-pixel screen takes 44 calls.
        // Once centred, the splash is dropped, sprites load without team images and the stage
        // becomes 4.
        if (loadStage == 3) {
            if (splashOffset <= 0) {
                splashImage = null;
                System.gc();
                loadSprites(false);
                loadStage = 4;
            } else {
                splashOffset -= 4;
            }
        }

        if (splashImage != null) {
            int x = centerX - (splashImage.getWidth() >> 1);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(splashImage, splashOffset + x, centerY, Graphics.LEFT | Graphics.VCENTER);
            g.setColor(255, 255, 255);
            // The white fill to the right of the image covers whatever was drawn there before it
            // moved.
            g.fillRect(splashOffset + x + splashImage.getWidth(), 0, screenWidth, screenHeight);
        }
    }

    public void loadGame() {
        loadStage = 1;
        splashImage = SpriteSet.loadImage("/ojom.png");

        loadText();

        // The players must exist before startMatch, which fills in their positions.
        for (short p = 0; p < 12; p++) {
            players[p] = new Player(this);
        }

        startMatch();
        System.gc();

        MenuScreen.initDefaultScores(0);
        MenuScreen.initDefaultScores(1);

        loadStage = 2;
        splashImage = SpriteSet.loadImage("/t.png");
        // The splash starts one screen width to the right, ready for drawLoadingScreen to slide it
        // in.
        splashOffset = screenWidth;
        loadStage = 3;
    }

    /**
     * Loads only what is still null, so after releaseMatchSprites it rebuilds just the away and
     * rink sets. Both team sets come from the teamset sprites, recoloured from
     * MenuScreen.uniformColors.
     */
    public void loadSprites(boolean first) {
        if (homeSprites == null) {
            homeSprites = new SpriteSet("teamset", true);
            homeSprites.setColors(MenuScreen.uniformColors[MenuScreen.playerSelection][0], MenuScreen.uniformColors[MenuScreen.playerSelection][1], MenuScreen.uniformColors[MenuScreen.playerSelection][2]);
            homeSprites.releasePalettes();
            System.gc();
            System.gc();
            System.gc();
        }

        if (awaySprites == null) {
            awaySprites = new SpriteSet("teamset", true);
            // When both teams share their second colour, the away side uses
            // SpriteSet.fallbackColor instead, so the teams can be told apart.
            if (MenuScreen.uniformColors[MenuScreen.opponentSelection][1] == MenuScreen.uniformColors[MenuScreen.playerSelection][1]) {
                awaySprites.setColors(MenuScreen.uniformColors[MenuScreen.opponentSelection][0], SpriteSet.fallbackColor, MenuScreen.uniformColors[MenuScreen.opponentSelection][2]);
            } else {
                awaySprites.setColors(MenuScreen.uniformColors[MenuScreen.opponentSelection][0], MenuScreen.uniformColors[MenuScreen.opponentSelection][1], MenuScreen.uniformColors[MenuScreen.opponentSelection][2]);
            }
            awaySprites.releasePalettes();
            System.gc();
            System.gc();
            System.gc();
        }

        if (rinkSprites == null) {
            rinkSprites = new SpriteSet("hockeyset");
            System.gc();
            System.gc();
            System.gc();
        }

        System.err.println(new StringBuffer().append("Hp:").append(Long.toString(
            Runtime.getRuntime().freeMemory()
        )).toString());

        // Team images load only when called from paint; drawLoadingScreen passes false.
        if (first) {
            if (teamImages[0] == null) {
                teamImages[0] = SpriteSet.loadImage(new StringBuffer().append("/").append(MenuScreen.imageNames[MenuScreen.playerSelection]).append("s.png").toString());
            }
            if (teamImages[1] == null) {
                teamImages[1] = SpriteSet.loadImage(new StringBuffer().append("/").append(MenuScreen.imageNames[MenuScreen.opponentSelection]).append("s.png").toString());
            }
        }

        System.gc();
        System.gc();
        System.gc();

        // The first load moves gameState from 0 to 1, with a one-second MenuScreen deadline.
        if (GameCanvas.gameState == 0) {
            MenuScreen.deadline = System.currentTimeMillis() + 1000;
            GameCanvas.gameState = 1;
        }

        System.err.println(new StringBuffer().append("Hp>fl:").append(Long.toString(
            Runtime.getRuntime().freeMemory()
        )).toString());

        // From now on, paint draws the match.
        screenState = 2;
    }

    /**
     * Frees every match graphic and sets screenState 0, so the next paint shows the loading text
     * and reloads everything.
     */
    public void releaseAll() {
        homeSprites   = null;
        awaySprites   = null;
        rinkSprites      = null;
        teamImages[0] = null;
        teamImages[1] = null;
        screenState      = 0;
        System.gc();
    }

    /**
     * Keeps the home set and its image and frees the rest; the next paint reloads what is missing.
     */
    public void releaseMatchSprites() {
        awaySprites   = null;
        rinkSprites      = null;
        teamImages[1] = null;
        screenState      = 0;
        System.gc();
    }

    /**
     * Reads one CR-terminated line and skips the character after the CR.
     */
    public static String readLine(InputStream in) {
        StringBuffer sb = new StringBuffer();
        try {
            int c;
            do {
                c = in.read();
                // Each byte maps to one char from 0 to 255; the CR ends the line and is not
                // stored.
                if (c != 13) {
                    sb.append((char)(c & 255));
                }
            } while (c != 13);
            in.skip(1);
        } catch (IOException e) {
        }
        // After a read error, the text collected so far is returned.
        return sb.toString();
    }

    /**
     * Reads text.txt in a fixed order, 81 lines in all: the loading text, then MenuScreen's info,
     * result, round, title, team-name, help, menu and stat strings. The file has to keep exactly
     * this order and count.
     */
    private void loadText() {
        InputStream in = getClass().getResourceAsStream("/text.txt");

        loadingText = readLine(in);
        MenuScreen.infoStrings = new String[5];
        for (int i = 0; i < 5; i++) {
            MenuScreen.infoStrings[i] = readLine(in);
        }
        MenuScreen.resultLabels = new String[5];
        for (int i = 0; i < 5; i++) {
            MenuScreen.resultLabels[i] = readLine(in);
        }
        MenuScreen.roundLabels = new String[3];
        for (int i = 0; i < 3; i++) {
            MenuScreen.roundLabels[i] = readLine(in);
        }
        MenuScreen.titleLabels = new String[2];
        for (int i = 0; i < 2; i++) {
            MenuScreen.titleLabels[i] = readLine(in);
        }
        MenuScreen.teamNames = new String[16];
        for (int i = 0; i < 16; i++) {
            MenuScreen.teamNames[i] = readLine(in);
        }
        MenuScreen.helpLines = new String[3][];
        for (int i = 0; i < 3; i++) {
            MenuScreen.helpLines[i] = new String[7];
            // Each help page starts with a line that is read and discarded.
            readLine(in);
            for (int j = 0; j < 7; j++) {
                MenuScreen.helpLines[i][j] = readLine(in);
            }
        }

        MenuScreen.menuLabels = new String[6][];
        MenuScreen.menuLabels[0] = new String[6];
        for (int i = 0; i < 6; i++) {
            MenuScreen.menuLabels[0][i] = readLine(in);
        }
        MenuScreen.menuLabels[1] = new String[4];
        for (int i = 0; i < 4; i++) {
            MenuScreen.menuLabels[1][i] = readLine(in);
        }
        MenuScreen.menuLabels[2] = new String[3];
        for (int i = 0; i < 3; i++) {
            MenuScreen.menuLabels[2][i] = readLine(in);
        }
        MenuScreen.menuLabels[3] = new String[4];
        for (int i = 0; i < 4; i++) {
            MenuScreen.menuLabels[3][i] = readLine(in);
        }
        MenuScreen.menuLabels[4] = new String[3];
        for (int i = 0; i < 3; i++) {
            MenuScreen.menuLabels[4][i] = readLine(in);
        }
        MenuScreen.menuLabels[5] = new String[2];
        for (int i = 0; i < 2; i++) {
            MenuScreen.menuLabels[5][i] = readLine(in);
        }

        MenuScreen.statLabels = new String[3];
        for (int i = 0; i < 3; i++) {
            MenuScreen.statLabels[i] = readLine(in);
        }

        // find the widest label of the first menu
        int maxW = 0, maxRow = 0, maxCol = 0, row = 0;
        for (int i = 3; i < MenuScreen.menuLabels.length; i++) {
            for (int col = 0; col < MenuScreen.menuLabels[row].length; col++) {
                int w = GameCanvas.smallFont.stringWidth(MenuScreen.menuLabels[row][col]);
                if (w > maxW) {
                    maxW = w;
                    maxRow = row;
                    maxCol = col;
                }
            }
        }

        MenuScreen.maxLabelWidth = GameCanvas.smallFont.stringWidth(MenuScreen.menuLabels[maxRow][maxCol]);

        // Failures on close are ignored, since every string has already been read.
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
