import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** 初入江湖 from the title: the scene, walking, walls, the map edge and the camera. */
public class WorldTest {

    @Test
    public void newGamePutsEveryActorOnTheSceneAndThePlayerWalks() throws Exception {
        Player2 player = Emulator.newGame();
        assertSame(player, Game.party[0]);
        assertSame(player, Game.actors[0]);
        // Indexed by ACTOR_ROWS[i][0]; the names carry no package because the classes sit in the
        // default package.
        String[] classes = {"Player2", "InventoryItem", "Fighter", "Fighter", "Soldier", "Sentinel", "Walker",
            "Walker", "Walker", "Npc", "Npc", "Trigger", "Trigger", "Decoy"};
        for (int i = 0; i < Game.ACTOR_ROWS.length; i++) {
            // ACTOR_ROWS[i][1] is the actor's slot in Game.actors.
            Actor a = Game.actors[Game.ACTOR_ROWS[i][1]];
            assertNotNull("actor " + i, a);
            assertEquals(classes[Game.ACTOR_ROWS[i][0]], a.getClass().getName());
        }

        // Holding LEFT walks him left, and the camera keeps him in the middle of the screen.
        int x = player.getX();
        hold(-3, 10);
        assertTrue("walked left", player.getX() <= x - 15);
        // 120 and 160 are half the 240x320 screen.
        assertEquals(player.getX() - 120, Game.cameraX);
        assertEquals(player.getY() - 160, Game.cameraY);

        // In the top-right corner the wall stops him, and so does the wall on the map's edge.
        player.setPosition((short) 340, (short) 24);
        hold(-4, 15);
        assertTrue("stopped by the wall: " + player.getX(), player.getX() >= 352 && player.getX() < 368);
        hold(-1, 10);
        assertTrue("stopped by the top edge: " + player.getY(), player.getY() >= 16 && player.getY() < 32);
        // At the right and top edges the camera stops at the map width minus 240 and at 0, rather
        // than centring him.
        assertEquals(Collision.getMapWidth() - 240, Game.cameraX);
        assertEquals(0, Game.cameraY);
    }

    @Test
    public void spriteDataLoadsFromAStreamThatGivesFewBytesAtATime() throws Exception {
        // Jar and network streams may fill a read in pieces; the sprite comes out the same.
        AnimatedSprite whole = AnimatedSprite.load(new DataInputStream(CMIDlet.class.getResourceAsStream("/bin/spr2.dat")));
        InputStream trickle = new FilterInputStream(CMIDlet.class.getResourceAsStream("/bin/spr2.dat")) {
            public int read(byte[] b, int off, int len) throws IOException {
                // At most one byte per read, so load has to keep reading until each field is
                // complete.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        AnimatedSprite sprite = AnimatedSprite.load(new DataInputStream(trickle));
        assertArrayEquals(whole.frameLengths, sprite.frameLengths);
        assertEquals(whole.getNibble2(12, 0), sprite.getNibble2(12, 0));
    }

    /** Holds a key, then lets the last step settle. */
    private static void hold(int keyCode, int ticks) throws InterruptedException {
        Emulator.hold(keyCode, ticks);
        // Three more ticks let the step in progress finish before positions are checked.
        Thread.sleep(3 * Game.TICK);
    }
}
