package unnamed;

public class InputController implements Runnable {
    
    private final HockeyGame painter;
    
    public InputController(HockeyGame painter) {	
        this.painter = painter;
        Thread t = new Thread(this);	
        t.start();
    }
    
    public void run() {
        painter.loadGame();
    }
}
