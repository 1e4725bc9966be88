/*
 * Test harness that boots the MIDlet once in a headless MicroEmulator inside the test JVM and
 * keeps its canvas and display in statics shared by every test. Keys go in through the emulator's
 * display access, the same path a device uses. After each batch, an empty task is queued with
 * callSerially and awaited, so the events before it have been handled when press returns. Waits
 * poll shared game statics, and reflection helpers read and write private fields and call private
 * methods.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts pack.ActionHockey headless in the test's JVM and plays it through the canvas's keys.
 */
class Phone {
    /**
     * Negative codes as GameCanvas receives them; the arrows and FIRE reach the game through
     * getGameAction, while SOFT and DELETE are matched raw.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, DELETE = -7;

    static GameCanvas canvas;
    static Display display;

    /** Starts the MIDlet once and waits for the main menu to take keys. */
    static GameCanvas start() {
        // Later calls reuse the running MIDlet, so state left by one test carries into the next.
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "pack.ActionHockey"});
            waitFor("the main menu", () -> GameCanvas.gameState == 1);
            display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
            canvas = (GameCanvas) display.getCurrent();
            // The wait ends 50 ms after MenuScreen.deadline, because keys sent earlier are not
            // relied on to reach the menu.
            waitFor("the menu to take keys", () -> System.currentTimeMillis() > MenuScreen.deadline + 50);
        }
        return canvas;
    }

    /** Hands the keys to the canvas as the emulator does, and waits until it has taken them. */
    static void press(int... keys) {
        // Each key is pressed and released at once, so held-stick flags are set and cleared within
        // the same batch; hold() is for movement.
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
        // The empty task runs after the queued key events, so when it has run, the keys have been
        // handled.
        onEventThread(() -> { });
    }

    static void hold(int key, long ms) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        onEventThread(() -> { });
    }

    /** Runs the task between the emulator's key and paint events. */
    static void onEventThread(Runnable task) {
        // The latch lets the calling test thread block until the event thread has run the task,
        // for up to ten seconds.
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(() -> {
            task.run();
            done.countDown();
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 60 s. fail throws an AssertionError, which ends the loop and
        // the test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void waitForState(int state) {
        // The "now" value in the message is read once, when the wait begins.
        waitFor("menu state " + state + " (now " + MenuScreen.state + ")", () -> MenuScreen.state == state);
    }

    /** Waits until the result screen of a match takes keys. */
    static void waitForResult(int state) {
        waitForState(state);
        waitFor("the result screen to take keys", () -> System.currentTimeMillis() > MenuScreen.deadline + 50);
    }

    /** Waits for the match's first face-off to end. */
    static void playMatch() {
        // playActive stays false during a face-off, so this returns once the puck is in play.
        waitFor("the face-off", () -> GameCanvas.gameState == 2 && HockeyGame.playActive);
    }

    /** Pauses the match, sets the score and runs the clock out: the next frame ends it. */
    static void endMatch(int home, int away) {
        // The match is paused first so that the game thread does not move on while the fields are
        // written. A timeLeft of 0 with the last clock update at 0 lets the next clock check end
        // the match, and FIRE resumes it.
        press(SOFT);
        HockeyGame.scores[1] = home;
        HockeyGame.scores[2] = away;
        set(HockeyGame.class, null, "timeLeft", 0);
        set(HockeyGame.class, null, "lastClockUpdate", 0L);
        press(FIRE);
    }

    static Image screen() {
        Image image = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        // paint also runs the menu's or match's update, so each screenshot advances the game one
        // tick.
        onEventThread(() -> canvas.paint(image.getGraphics()));
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops alpha so values compare with 0xRRGGBB colours.
        return rgb[0] & 0xffffff;
    }

    /**
     * Only fields declared in the given class itself are found. Pass null as owner for a static
     * field.
     */
    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static Object call(Class<?> type, Object owner, String name, Object... args) {
        // The first declared method with the given name and argument count is invoked; invoke
        // unboxes the arguments to primitive parameters.
        for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(owner, args);
                } catch (ReflectiveOperationException ex) {
                    throw new AssertionError(ex);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static MenuScreen menu() {
        // Reads the canvas's private menu field.
        return (MenuScreen) get(GameCanvas.class, canvas, "menu");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }
}
