/*
 * Drives a GameView directly through its key handlers and actionPerformed. No window is created,
 * so the timer never starts and each call counts as exactly one tick. The tests check manual
 * steering, crashing, restarting and a 500-tick autopilot run.
 */
package ie.pellemex.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class GameViewTest {

    /**
     * The view is the event source; any id other than KEY_PRESSED goes to keyReleased.
     */
    private static void key(GameView view, int id, int keyCode) {
        var event = new KeyEvent(view, id, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
        if (id == KeyEvent.KEY_PRESSED) view.keyPressed(event);
        else view.keyReleased(event);
    }

    @Test
    void steersCrashesAndStartsAgain() throws Exception {
        var view = new GameView();
        var row = view.ship;
        key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN);
        // actionPerformed never reads its event, so null works.
        view.actionPerformed(null);
        assertEquals(row + 1, view.ship);
        key(view, KeyEvent.KEY_RELEASED, KeyEvent.VK_DOWN);
        view.actionPerformed(null);
        // Releasing the key sets steer back to 0, so the ship holds its row.
        assertEquals(row + 1, view.ship);

        key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
        // The ship climbs one row per tick from row 17 at most, so it passes row 0 well within 30
        // ticks even if the gap rises with it.
        for (int tick = 0; tick < 30 && !view.over; tick++) view.actionPerformed(null);
        assertTrue(view.over);
        assertTrue(view.ship < view.cave[3]);
        var score = view.score;
        // A finished game returns early, so the score does not change.
        view.actionPerformed(null);
        assertEquals(score, view.score);

        key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
        assertFalse(view.over);
        assertEquals(0, view.score);
        // The restart puts the ship GAP / 2 = 7 / 2 = 3 rows below the top of its column's gap.
        assertEquals(view.cave[3] + 3, view.ship);
    }

    @Test
    void autopilotFliesThroughTheCave() throws Exception {
        var view = new GameView();
        key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
        for (int tick = 0; tick < 500; tick++) {
            view.actionPerformed(null);
            assertFalse(view.over, "crashed at tick " + tick);
        }
        // The score rises by one for every tick survived.
        assertEquals(500, view.score);
    }
}
