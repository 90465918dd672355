/*
 * Drives the game from launch to exit through emulator key taps, checking that the splash waits
 * for a sound answer, that the title cursor moves one row per tap, and that choosing the last
 * entry passes through the more-games screen before the MIDlet is destroyed. Each check reads
 * static state on Game and CMIDlet left by the previous taps, so the steps must run in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start as the player sees it: splash, title, the cursor, and leaving through 卸甲归田. */
public class StartTest {

    @Test
    public void startShowsSplashThenTitleAndExitDestroysMidlet() throws Exception {
        // The splash asks for sound and waits past its 1.5 s intro for the answer.
        SplashCanvas splash = Emulator.startToSplash();
        // Sleeping 2.5 s carries the splash past its 1.5 s intro, so it is showing the sound
        // question.
        Thread.sleep(2500);
        assertTrue(Game.splashActive);
        assertSame(splash, Display.getDisplay(CMIDlet.instance).getCurrent());
        Image screen = Image.createImage(240, 320);
        splash.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 5, 315, 1, 1);
        assertEquals("the sound question's bar along the bottom", 0x303030, pixel[0] & 0xFFFFFF);
        // -6, the left soft key, answers yes to sound.
        splash.keyPressed(-6);
        assertTrue("sound on", Game.soundEnabled);
        Emulator.waitFor(Game.STATE_TITLE, 20000);
        assertTrue(Game.splashStarted);
        assertFalse(Game.splashActive);
        assertEquals(0, Game.titleCursor);

        for (int i = 0; i < 4; i++) {
            Emulator.tap(-2);
        }
        assertEquals(4, Game.titleCursor);
        assertEquals("卸甲归田", Ui.menuLabels[Game.titleCursor]);
        // UP then DOWN lands back on 4, one row per tap.
        Emulator.tap(-1);
        Emulator.tap(-2);
        assertEquals(4, Game.titleCursor);

        assertSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.tap(-5);
        assertEquals("the more-games screen comes first", Game.STATE_MORE_GAMES, Game.currentState);
        // The link is opened and the title comes back, still taking keys.
        Emulator.tap(-6);
        Thread.sleep(10 * Game.TICK);
        assertEquals(Game.STATE_TITLE, Game.currentState);
        Emulator.tap(-1);
        // One UP from 4 gives 3, so the title kept its cursor across the more-games screen.
        assertEquals("the title takes keys after the link", 3, Game.titleCursor);
        Emulator.tap(-2);
        Emulator.tap(-5);
        Emulator.tap(-7);
        assertNotSame("the MIDlet is destroyed", CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // A frame count that stays still over five ticks shows that the loop thread has ended.
        int frames = Game.frameCount;
        Thread.sleep(5 * Game.TICK);
        assertEquals("the game thread has stopped", frames, Game.frameCount);
    }
}
