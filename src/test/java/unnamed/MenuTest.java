/*
 * Checks that the main menu wraps in both directions, and that each of the four submenus opens on
 * item 10·n+1, wraps up to its Back item and back down, and that Back returns to the main item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class MenuTest {

    @Test
    public void upAndDownWrapFireEntersAndBackReturns() {
        start();
        press(UP);
        assertEquals(6, MenuScreen.state);
        press(DOWN);
        assertEquals(1, MenuScreen.state);
        // each submenu of the main menu: its first item, then up wraps to Back, which returns
        int[][] backItems = {{1, 14}, {2, 23}, {3, 34}, {4, 43}};
        for (int[] menu : backItems) {
            while (MenuScreen.state != menu[0]) {
                press(DOWN);
            }
            press(FIRE);
            // For example, main item 2 opens on 21, UP wraps to Back at 23, and Back returns to 2.
            assertEquals(menu[0] * 10 + 1, MenuScreen.state);
            press(UP);
            assertEquals(menu[1], MenuScreen.state);
            press(DOWN);
            assertEquals(menu[0] * 10 + 1, MenuScreen.state);
            press(UP, FIRE);
            assertEquals(menu[0], MenuScreen.state);
        }
    }
}
