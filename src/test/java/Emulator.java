import org.microemu.app.Headless;

/** Starts the game once per test JVM in MicroEmulator's headless host, as the MIDlet it is. */
final class Emulator {
    private static boolean started;

    private Emulator() {
    }

    /** Starts CMIDlet (classes from this class path) and waits until the title screen shows. */
    static synchronized Game startToTitle() throws InterruptedException {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "CMIDlet"});
        } else if (Game.currentState != Game.STATE_TITLE) {
            // A later test of the same class starts over from the title, as the system page does.
            Game.setState(Game.STATE_TITLE);
        }
        waitFor(Game.STATE_TITLE, 20000);
        return CMIDlet.canvas;
    }

    /** Waits until the game is in the given state; fails after timeoutMs. */
    static void waitFor(int state, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (Game.currentState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + Game.currentState + " instead of " + state);
            }
            Thread.sleep(20);
        }
    }
}
