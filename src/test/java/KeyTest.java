import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Raw key codes through Game's key handlers into KeyState, with the game loop paused. */
public class KeyTest {
    /** Raw MIDP codes and the KeyState masks they must give. */
    private static final int[][] CODES = {
        {-1, 1}, {-2, 2}, {-3, 4}, {-4, 8}, {-5, 16384}, {-6, 4096}, {-7, 8192}, {-8, 32768},
        {48, 16}, {49, 32}, {50, 1}, {51, 64}, {52, 4}, {53, 16384}, {54, 8}, {55, 256}, {56, 2},
        {57, 512}, {42, 1024}, {35, 2048},
    };

    @Test
    public void rawCodesBecomeKeyStateMasksAndTapsBetweenTicksCount() throws Exception {
        Game game = Emulator.startToTitle();
        // pauseApp goes through the host's own pause path rather than Emulator.pause.
        CMIDlet.instance.pauseApp();
        Thread.sleep(2 * Game.TICK);
        try {
            for (int i = 0; i < CODES.length; i++) {
                int mask = CODES[i][1];
                // Each code starts with no keys held, so one mask can't leak into the next check.
                KeyState.reset();
                game.keyPressed(CODES[i][0]);
                // The press shows only after update, which latches it as both held and pressed.
                KeyState.update();
                assertTrue("held " + CODES[i][0], KeyState.isHeld(mask));
                assertTrue("pressed " + CODES[i][0], KeyState.wasPressed(mask));
                game.keyReleased(CODES[i][0]);
                KeyState.update();
                assertFalse("released " + CODES[i][0], KeyState.isHeld(mask));
            }

            // A press and release that both fall between two ticks is still seen by one tick.
            KeyState.reset();
            game.keyPressed(-5);
            game.keyReleased(-5);
            KeyState.update();
            assertTrue(KeyState.wasPressed(16384));
            // A second update is needed before the release shows.
            KeyState.update();
            assertFalse(KeyState.isHeld(16384));

            // The paused loop reads no keys: the title cursor stays where it was.
            int cursor = Game.titleCursor;
            game.keyPressed(-2);
            game.keyReleased(-2);
            // Had the loop been running, 3 ticks would have moved the cursor.
            Thread.sleep(3 * Game.TICK);
            assertEquals(cursor, Game.titleCursor);

            // The host's startApp after a pause lets the loop go on.
            int frames = Game.frameCount;
            CMIDlet.instance.startApp();
            Thread.sleep(3 * Game.TICK);
            assertTrue("the loop goes on", Game.frameCount > frames);
        } finally {
            // The loop is resumed even when an assertion fails, so later tests in the JVM still
            // run.
            game.showNotify();
        }
    }
}
