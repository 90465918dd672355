import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start as the player sees it: splash, title, the cursor, and leaving through 卸甲归田. */
public class StartTest {

    @Test
    public void startShowsSplashThenTitleAndExitDestroysMidlet() throws Exception {
        Game game = Emulator.startToTitle();
        assertTrue(Game.splashStarted);
        assertFalse(Game.splashActive);
        assertEquals(0, Game.titleCursor);

        for (int i = 0; i < 4; i++) {
            tap(game, -2);
        }
        assertEquals(4, Game.titleCursor);
        assertEquals("卸甲归田", Ui.menuLabels[Game.titleCursor]);
        tap(game, -1);
        tap(game, -2);
        assertEquals(4, Game.titleCursor);

        assertSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        tap(game, -5);
        assertEquals("the more-games screen comes first", Game.STATE_MORE_GAMES, Game.currentState);
        tap(game, -7);
        assertNotSame("the MIDlet is destroyed", CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        int frames = Game.frameCount;
        Thread.sleep(5 * Game.TICK);
        assertEquals("the game thread has stopped", frames, Game.frameCount);
    }

    /** A press and a release between two ticks, then a wait for the tick that reads it. */
    static void tap(Game game, int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        Thread.sleep(3 * Game.TICK);
    }
}
