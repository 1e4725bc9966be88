/*
 * Chooses the main menu's item 6 and checks that the emulator's current MIDlet is then a different
 * object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static unnamed.Phone.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        start();
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        press(UP);
        assertEquals(6, MenuScreen.state);
        press(FIRE);
        // No later test in this JVM should rely on the game after this.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
