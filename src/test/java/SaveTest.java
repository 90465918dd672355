import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Saving from the system page, returning to the title and loading through 再征沙场. */
public class SaveTest {
    /**
     * Key codes are the usual Nokia ones: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft
     * key, -7 right soft key.
     */
    private static void tap(int keyCode) throws InterruptedException {
        Emulator.tap(keyCode);
    }

    @Test
    public void saveThenLoadFromTheTitleGivesTheSameGameBack() throws Exception {
        Emulator.startToTitle();

        // With no save yet, 再征沙场 refuses the empty slot and names it empty.
        tap(-2);
        tap(-5);
        assertEquals(Game.STATE_LOAD, Game.currentState);
        CMIDlet.canvas.paint(Image.createImage(240, 320).getGraphics()); // before any game is loaded
        assertFalse(Game.saveExists[0]);
        assertEquals("存档1: 空", Game.getSaveSummaries()[0]);
        tap(-5);
        Emulator.confirm();
        tap(-7);
        assertEquals(Game.STATE_TITLE, Game.currentState);

        // A game with a level, gold, a bag, an equipped weapon, a quick key, a place.
        tap(-1);
        tap(-5);
        Emulator.waitFor(Game.STATE_PLAY, 5000);
        Player2 player = Game.player;
        Emulator.pause();
        // After this change, checkLevelUp must raise him to level 2, which both the save summary
        // and loaded.stats[0] expect.
        player.stats[10] = player.stats[23];
        player.checkLevelUp();
        player.addMoney(234);
        player.addDrug(0);
        player.addDrug(1);
        player.addEquipment(0);
        player.equipItem(((Equipment) player.getEquipmentsByKind(0)[0]).bagIndex);
        player.setQuickSlotIds(new int[] {player.findDrugByType(1).target, -1, -1, -1, -1, -1});
        player.setPosition((short) 360, (short) 24);
        CMIDlet.canvas.showNotify();
        // The snapshot is taken after every change, so the loop below checks all stats as saved.
        int[] stats = (int[]) player.stats.clone();

        // 系统, 存档: slot 1.
        tap(-6);
        // Steps right until tab 5 is selected; this never ends if no tab 5 comes round.
        while (Notifier.mainTab[0] != 5) {
            tap(-4);
        }
        tap(-5);
        tap(-2); // 存档
        tap(-5);
        assertTrue(Game.saveExists[0]);
        assertEquals("存档1: 2级 " + Game.SCENE_NAME, Game.getSaveSummaries()[0]);
        Emulator.confirm();

        // 返回主菜单, then 再征沙场 and slot 1.
        tap(-2);
        tap(-5);
        Emulator.confirm();
        assertEquals(Game.STATE_TITLE, Game.currentState);
        tap(-2);
        tap(-5);
        assertEquals(Game.STATE_LOAD, Game.currentState);
        tap(-5);
        assertEquals(Game.STATE_PLAY, Game.currentState);

        Player2 loaded = Game.player;
        assertEquals(2, loaded.stats[0]);
        for (int i = 0; i < stats.length; i++) {
            assertEquals("stat " + i, stats[i], loaded.stats[i]);
        }
        assertEquals(360, loaded.getX());
        assertEquals(24, loaded.getY());
        assertNotNull(loaded.findDrugByType(0));
        assertTrue(loaded.getEquipmentsByKind(0)[0].marked);
        // The quick slot must hold the very drug object from the bag, not an equal copy.
        assertSame(loaded.findDrugByType(1), Player2.quickSlotItems[0]);
        // Loading must not add the scene's actors a second time on top of those from the first
        // game.
        assertEquals(Game.ACTOR_ROWS.length, Game.actorCount);
    }
}
