import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the single Game canvas and this MIDlet in statics so other classes can reach them without
 * a reference being passed in.
 */
public class CMIDlet extends MIDlet {
    public static Game canvas;
    public static CMIDlet instance;

    public CMIDlet() {
        CMIDlet.instance = this;
    }

    public void startApp() {
        // startApp also runs on resume after pauseApp, so the canvas is created and shown only
        // once; on a resume the paused game goes on.
        if (CMIDlet.canvas == null) {
            CMIDlet.canvas = new Game();
            Display.getDisplay(CMIDlet.instance).setCurrent(CMIDlet.canvas);
        } else {
            CMIDlet.canvas.showNotify();
        }
    }

    public void pauseApp() {
        // Assumes startApp has already run; canvas is null before that and after destroyApp.
        CMIDlet.canvas.hideNotify();
    }

    public void destroyApp(final boolean unconditional) {
        // Shut the game down before dropping the canvas so shutdown still sees live state.
        Game.shutdown();
        CMIDlet.canvas = null;
    }
}
