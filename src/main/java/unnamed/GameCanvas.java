/*
 * Drives the whole game from one thread. run() sets up fonts, the banner image, the tone player,
 * the match and the menu, then repaints in a loop about every 40 ms. Each paint both advances and
 * draws whatever gameState selects: the loading screen (0), the menu (1) or the match (2). So
 * match logic ticks once per painted frame and stands still whenever gameState is not 2. Keys go
 * to the menu in state 1; in state 2 they set static flags on HockeyGame that the match reads on
 * its next update, and key releases clear the stick flags.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * 0 loading, 1 menu, 2 match
     */
    public static int gameState = 0;
    /**
     * Set once by run() and read statically by the rest of the game; they stay null or 0 until
     * run() has reached them.
     */
    public static int canvasWidth, canvasHeight;
    public static Font largeFont, smallFont, mediumFont;
    public static Image bannerImage;
    public static Sound sound;

    private HockeyGame game;
    private MenuScreen menu;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        bannerImage = SpriteSet.loadImage("/t.png");
        sound = new Sound();
        game = new HockeyGame();
        // The menu is built last, so paint() can take a non-null menu as the sign that every field
        // above is ready.
        menu = new MenuScreen(game);

        // MenuScreen's layout statics come from the font heights. For example, a menu row is the
        // large font's height plus 4 pixels of spacing.
        MenuScreen.textHeight = mediumFont.getHeight();
        MenuScreen.selectionHeight = largeFont.getHeight();
        MenuScreen.lineHeight = largeFont.getHeight() + 4;
        MenuScreen.listTop = smallFont.getHeight() + 4;

        while (true) {
            repaint();
            // serviceRepaints blocks until the pending paint has finished, so frames never queue
            // up; with the 40 ms sleep that gives at most 25 frames a second. An interrupt is
            // ignored and the loop goes on.
            serviceRepaints();
            try {
                Thread.sleep(40);
            } catch (InterruptedException ex) {
            }
        }
    }

    protected void paint(Graphics g) {
        // Paints that arrive before run() has finished setting up draw nothing.
        if (menu == null) {
            return;
        }
        switch (gameState) {
        case 0:
            game.drawLoadingScreen(g);
            break;
        case 1:
            // The menu's update runs inside paint, so menu timing also moves one step per painted
            // frame.
            menu.update();
            menu.paint(g);
            break;
        case 2:
            game.update();
            game.paint(g);
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        if (gameState == 1) {
            menu.handleKey(keyCode);
        } else if (gameState == 2) {
            // The raw codes -6 and -7 (the ones the tests send as SOFT and DELETE) and '0' are
            // checked before game-action mapping, so they take priority even if a device maps them
            // to an action. Switching to state 1 pauses the match, because only paint advances it.
            if (keyCode == -6 || keyCode == -7) {
                gameState = 1;
            } else if (keyCode == '0') {
                HockeyGame.switchPending = true;
            } else if (getGameAction(keyCode) == FIRE) {
                HockeyGame.firePressed = true;
            } else {
                setStick(keyCode, true);
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // Releases are not filtered by gameState, so a direction let go while in the menu still
        // clears its flag. FIRE and other actions have no held flag and fall through setStick
        // untouched.
        setStick(keyCode, false);
    }

    private void setStick(int keyCode, boolean held) {
        // Only the four directions have held flags; every other game action is ignored.
        switch (getGameAction(keyCode)) {
        case UP:
            HockeyGame.upHeld = held;
            break;
        case DOWN:
            HockeyGame.downHeld = held;
            break;
        case RIGHT:
            HockeyGame.rightHeld = held;
            break;
        case LEFT:
            HockeyGame.leftHeld = held;
            break;
        }
    }
}
