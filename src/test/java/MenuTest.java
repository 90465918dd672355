import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The in-game menu through Notifier's own input: equipment, items, timed effects, quick keys, skills. */
public class MenuTest {
    private static void tap(int keyCode) throws InterruptedException {
        Emulator.tap(keyCode);
    }

    /** From play: the left soft key opens the menu (on the tab last used); RIGHT moves to the tab. */
    private static void openTab(int tab) throws InterruptedException {
        tap(-6);
        assertEquals(Game.STATE_MENU, Game.currentState);
        while (Notifier.mainTab[0] != tab) {
            tap(-4);
        }
        // Select enters the chosen tab.
        tap(-5);
    }

    private static Player2 newGame() throws InterruptedException {
        Player2 player = Emulator.newGame();
        // Far from every enemy, so that nothing hits the player while the menu is tried.
        player.setPosition((short) 360, (short) 24);
        return player;
    }

    @Test
    public void equippingRaisesStatsAndUnequippingRestoresThem() throws Exception {
        Player2 player = newGame();
        player.addEquipment(0);
        int attack = player.stats[8];
        int crit = player.stats[33];
        openTab(1);
        tap(-5); // 武器
        tap(-2); // 木剑 below 卸下
        tap(-5);
        assertEquals(attack + 5, player.stats[8]);
        assertEquals(crit + 5, player.stats[33]);
        // stats[26] is 0 while 木剑 is worn and -1 with no weapon.
        assertEquals(0, player.stats[26]);
        // With its mark shown, the worn 木剑 carries the green mark in its box's top-left corner.
        Image box = Image.createImage(40, 40);
        player.getEquipmentsByKind(0)[0].draw(box.getGraphics(), new short[] {10, 20, 16, 16}, true);
        int[] pixel = new int[1];
        // Pixel (13, 23) lies 3 pixels inside the box at (10, 20).
        box.getRGB(pixel, 0, 1, 13, 23, 1, 1);
        // Alpha is masked off so only the colour is compared.
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
        tap(-5); // 武器 again: the cursor starts on 卸下
        tap(-5);
        assertEquals(attack, player.stats[8]);
        assertEquals(crit, player.stats[33]);
        assertEquals(-1, player.stats[26]);

        // A weapon above the player's level is refused with its dialog. The list stays open after
        // 卸下, its cursor on it: 寒铁剑 is two rows down.
        player.addEquipment(1);
        // From 卸下, 木剑 is one row down and 寒铁剑 two.
        tap(-2);
        tap(-2);
        tap(-5);
        assertTrue(Notifier.dialogOpen);
        assertEquals(-1, player.stats[26]);
        assertEquals(attack, player.stats[8]);
        Emulator.confirm();
        // Three backs: the list, the tab, the menu.
        tap(-7);
        tap(-7);
        tap(-7);
        assertEquals(Game.STATE_PLAY, Game.currentState);
    }

    @Test
    public void potionsTimedEffectsQuickKeysAndSkills() throws Exception {
        Player2 player = newGame();
        player.addDrug(0);
        player.addDrug(0);
        player.addDrug(2);
        player.stats[4] = 10;
        // Two each of equipment 0 and equipment 3. Equal pieces share a row, so the equipment list
        // has two rows.
        for (int id = 0; id <= 3; id += 3) {
            player.addEquipment(id);
            player.addEquipment(id);
        }

        // 物品: equal equipment shares one row; the HP potion through its preview popup, one of two used up.
        openTab(2);
        assertEquals("布衣", Notifier.equipList[1].getName());
        assertNull(Notifier.equipList[2]);
        tap(-4);
        tap(-4); // the equipment tab: its cursor goes round its two rows
        tap(-2);
        tap(-2);
        // Two DOWNs on two rows bring the cursor round to row 0.
        assertEquals(0, Notifier.pagerPosition(Notifier.itemPagers[2]));
        tap(-3);
        tap(-3);
        tap(-5);

        // Were the potion to cost HP, the popup would show the loss as -20 inside its box.
        Emulator.pause();
        // The heal value is made -20 only for this paint. It goes back to 50 before the loop
        // resumes, so the real use below heals 50 (10 to 60).
        ItemData.stats[0][4] = -20;
        Image screen = Image.createImage(240, 320);
        CMIDlet.canvas.paint(screen.getGraphics());
        ItemData.stats[0][4] = 50;
        CMIDlet.canvas.showNotify();
        // The rect is x, y, width, height.
        short[] hpBox = SpriteRenderer.getRect((short) 23, (short) 10);
        int[] row = new int[240];
        int red = 0;
        for (int y = hpBox[1]; y < hpBox[1] + hpBox[3]; y++) {
            screen.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = hpBox[0]; x < 240; x++) {
                // Strong red with little green counts as the -20. Every such pixel from the box's
                // left edge onward must lie within the box's width.
                if ((row[x] >> 16 & 255) > 0xC0 && (row[x] >> 8 & 255) < 0x80) {
                    assertTrue("red at " + x, x < hpBox[0] + hpBox[2]);
                    red++;
                }
            }
        }
        assertTrue(red > 0);
        tap(-5);
        assertEquals(60, player.stats[4]);
        assertEquals(1, player.findDrugByType(0).count);

        // 大力丸 raises the attack until its effect runs out by itself.
        int attack = player.stats[8];
        tap(-2);
        tap(-5);
        tap(-5);
        assertEquals(attack + 10, player.stats[8]);
        assertNull(player.findDrugByType(2));
        Emulator.pause();
        // The effect's duration is in seconds, converted to ticks: 10 s with a 100 ms tick is 100
        // calls.
        for (int i = 0; i < ItemData.stats[2][8] * 1000 / Game.TICK; i++) {
            Player2.tickEffects();
        }
        CMIDlet.canvas.showNotify();
        assertEquals(attack, player.stats[8]);
        tap(-7);
        tap(-7);

        // 系统, 快捷键设置: key 1 takes the potion; in play the key uses it.
        openTab(5);
        tap(-5);
        assertEquals(Game.STATE_QUICK_KEYS, Game.currentState);
        tap(-2); // key 1
        tap(-5);
        tap(-5); // 金创药
        assertEquals(Game.STATE_QUICK_KEYS, Game.currentState);
        assertSame(player.findDrugByType(0), Player2.quickSlotItems[0]);
        tap(-7);
        tap(-7);
        tap(-7);
        assertEquals(Game.STATE_PLAY, Game.currentState);
        player.stats[4] = 10;
        // 49 is key 1, which uses quick slot 0.
        tap(49);
        assertEquals(60, player.stats[4]);
        assertNull(player.findDrugByType(0));

        // A learnt skill on key *: without enough MP it is refused and says so.
        GameTables.applyEffect((byte) 0);
        openTab(5);
        tap(-5);
        // The cursor may have been left on key 1, so LEFT is pressed until index 0, key *.
        while (Notifier.keyIndex != 0) {
            tap(-3); // back to key *
        }
        tap(-5);
        tap(-5); // 旋风斩
        // Key * is quick slot 4.
        assertEquals(0, Player2.quickSlotIds[4]);
        tap(-7);
        tap(-7);
        tap(-7);
        // MP one below the cost: the skill is refused, and the player stays in state 0.
        player.stats[6] = GameTables.getValue((byte) 0) - 1;
        // 42 is key *.
        tap(42);
        assertEquals(0, player.state[3]);
        assertEquals("魔法不足!", ((String[]) player.damageTexts.lastElement())[0]);
        player.stats[6] = player.stats[7];
        tap(42);
        // With full MP the skill starts (state 5), and exactly its cost is taken.
        assertEquals(5, player.state[3]);
        assertEquals(player.stats[7] - GameTables.getValue((byte) 0), player.stats[6]);
    }
}
