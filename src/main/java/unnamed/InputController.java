package unnamed;

public class InputController implements Runnable {
    
    private final Zeichner painter;
    
    public InputController(Zeichner painter) {	
        this.painter = painter;
        Thread t = new Thread(this);	
        t.start();
    }
    
    public void run() {
        painter.loadGame();
    }
}
