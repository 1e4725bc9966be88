/*
 * Runs the game's loadGame on a new thread that the constructor starts at once.
 */
package unnamed;

public class InputController implements Runnable {
    
    private final HockeyGame game;
    
    public InputController(HockeyGame game) {	
        this.game = game;
        Thread t = new Thread(this);	
        t.start();
    }
    
    public void run() {
        game.loadGame();
    }
}
