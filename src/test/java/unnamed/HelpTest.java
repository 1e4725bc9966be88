/*
 * Walks the three help topics of menu 3. For each, it checks the page's state number, its first
 * line and its seven lines, then goes back and moves down to the next topic.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class HelpTest {

    @Test
    public void eachTopicShowsItsPage() {
        start();
        press(DOWN, DOWN, FIRE);
        String[] firstLines = {"Stick: 2 4 6 8 or", "A match lasts three", "Eight teams play"};
        for (int topic = 0; topic < 3; topic++) {
            press(FIRE);
            assertEquals(102 + topic, MenuScreen.state);
            assertEquals(firstLines[topic], MenuScreen.helpLines[topic][0]);
            assertEquals(7, MenuScreen.helpLines[topic].length);
            screen();
            // FIRE leaves the page and DOWN moves to the next topic; after the third topic this
            // lands on Back.
            press(FIRE, DOWN);
        }
        press(FIRE);
        assertEquals(3, MenuScreen.state);
    }
}
