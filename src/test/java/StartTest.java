/*
 * Boots GameMIDlet in headless MicroEmulator and waits for state 2 with the menu background
 * loaded. It then presses keys on the game canvas and checks that the selection moves down one
 * place and back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** The program's own start: MicroEmulator runs GameMIDlet, whose loop brings up the menu and reads the keys. */
public class StartTest {

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), because the game keeps starting after
     * Headless.main returns. The final assert fails the test on a timeout.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void startsOnTheMenuAndMovesThroughIt() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        waitFor(() -> Game.state == 2 && MenuScreen.background != null);
        assertNotNull(Game.canvas);
        GameCanvas canvas = (GameCanvas) Game.canvas;
        canvas.keyPressed(-4);
        waitFor(() -> MenuScreen.selectedIndex == 1);
        canvas.keyReleased(-4);
        canvas.keyPressed(-1);
        waitFor(() -> MenuScreen.selectedIndex == 0);
        canvas.keyReleased(-1);
        // Moving the selection leaves the game in the same state.
        assertEquals(2, Game.state);
    }
}
