/*
 * MIDlet entry point that, on first start, builds the game canvas, shows it and runs it on its own
 * thread, keeping a static instance for quit().
 */
package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class ActionHockey extends MIDlet {

    private static ActionHockey instance;
    private GameCanvas canvas;

    protected void startApp() {
        // The guard keeps a resume after a pause from creating a second canvas and thread.
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Works only after startApp has run, since instance is set nowhere else.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
