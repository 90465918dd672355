import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the game once per test JVM in MicroEmulator's headless host, as the MIDlet it is, and plays it. */
final class Emulator {
    /**
     * This is set before the host starts, so a later call never starts a second one.
     */
    private static boolean started;

    private Emulator() {
    }

    /** Starts CMIDlet (classes from this class path) and returns the splash once it shows. */
    static synchronized SplashCanvas startToSplash() throws InterruptedException {
        started = true;
        // With the system class loader, the MIDlet runs on the same classes the tests read, so
        // static fields like Game.actors are shared. The 240x320 screen matches the images tests
        // paint into.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "CMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        while (CMIDlet.instance == null || !(Display.getDisplay(CMIDlet.instance).getCurrent() instanceof SplashCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no splash");
            }
            // Polls every 20 ms for up to 20 s.
            Thread.sleep(20);
        }
        return (SplashCanvas) Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    /** Starts the game if it has not started, answers the splash's sound question (no sound), waits for the title. */
    static synchronized Game startToTitle() throws InterruptedException {
        if (!started) {
            // -7 answers the sound question with no sound.
            startToSplash().keyPressed(-7);
        } else if (Game.currentState != Game.STATE_TITLE) {
            // A later test of the same class starts over from the title, as the system page does.
            Game.setState(Game.STATE_TITLE);
        }
        waitFor(Game.STATE_TITLE, 20000);
        return CMIDlet.canvas;
    }

    /** 初入江湖 from the title. */
    static Player2 newGame() throws InterruptedException {
        startToTitle();
        tap(-5);
        waitFor(Game.STATE_PLAY, 5000);
        return Game.player;
    }

    /** Waits until the game is in the given state; fails after timeoutMs. */
    static void waitFor(int state, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls a field written by the game thread every 20 ms until the state matches or the time
        // runs out.
        while (Game.currentState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + Game.currentState + " instead of " + state);
            }
            Thread.sleep(20);
        }
    }

    /** A press and a release between two ticks, then a wait for the tick that reads it. */
    static void tap(int keyCode) throws InterruptedException {
        // Both events fall before the next tick. KeyState still reports one press for them.
        CMIDlet.canvas.keyPressed(keyCode);
        CMIDlet.canvas.keyReleased(keyCode);
        // The 3-tick wait lets the tick that reads the key run before the caller checks anything.
        Thread.sleep(3 * Game.TICK);
    }

    /** Holds a key for the given number of ticks. */
    static void hold(int keyCode, int ticks) throws InterruptedException {
        CMIDlet.canvas.keyPressed(keyCode);
        Thread.sleep(ticks * Game.TICK);
        CMIDlet.canvas.keyReleased(keyCode);
    }

    /** Pauses the loop (as pauseApp does) while a test sets the scene up; showNotify resumes it. */
    static void pause() throws InterruptedException {
        // The 2-tick sleep lets a tick already running finish before the test changes the scene.
        CMIDlet.canvas.hideNotify();
        Thread.sleep(2 * Game.TICK);
    }

    /** Closes the open dialog with select once it has grown to its size. */
    static void confirm() throws InterruptedException {
        assertTrue(Notifier.dialogOpen);
        // Select is pressed only after 5 ticks, once the dialog has grown to its size.
        Thread.sleep(5 * Game.TICK);
        tap(-5);
        assertFalse(Notifier.dialogOpen);
    }
}
