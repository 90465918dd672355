import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Talking to the NPCs: shops, the smith, the quest, the locked chest; triggers and the mount. */
public class EventTest {
    private static void tap(int keyCode) throws InterruptedException {
        Emulator.tap(keyCode);
    }

    private static void confirm() throws InterruptedException {
        Emulator.confirm();
    }

    private static Player2 newGame() throws InterruptedException {
        return Emulator.newGame();
    }

    /** Stands below the NPC at x on the top row, facing it, and talks: its words show. */
    private static void talk(int x) throws InterruptedException {
        Emulator.pause();
        // y 72 is the row just below the top-row NPCs, and x picks one: 56 drug shop, 104
        // equipment shop, 152 smith, 200 quest, 248 chest.
        Game.player.setPosition((short) x, (short) 72);
        Game.player.setDirection((short) 2);
        CMIDlet.canvas.showNotify();
        tap(-5);
        // The test fails here, rather than later, if no event opened.
        assertEquals(Game.STATE_EVENT, Game.currentState);
    }

    @Test
    public void shopsBuyAndSell() throws Exception {
        Player2 player = newGame();
        int gold = player.getGold();
        talk(56);
        tap(-5); // the drug shop
        tap(-5); // 金创药: the quantity popup
        tap(-1); // two of them
        tap(-5);
        // Two bought at ItemData.stats[0][1] each. Selling pays half, with integer division, so a
        // price of 15 sells for 7.
        assertEquals(gold - 2 * ItemData.stats[0][1], player.getGold());
        assertEquals(2, player.findDrugByType(0).count);
        confirm();
        tap(-4); // 卖出: the first of the bag
        tap(-5);
        tap(-5);
        assertEquals(gold - 2 * ItemData.stats[0][1] + ItemData.stats[0][1] / 2, player.getGold());
        assertEquals(1, player.findDrugByType(0).count);
        // -7 leaves the shop, and play must resume within a second.
        tap(-7);
        Emulator.waitFor(Game.STATE_PLAY, 1000);

        // The equipment shop: the detail popup, then 木剑 is bought and sold back.
        gold = player.getGold();
        talk(104);
        tap(-5);
        tap(-5);
        tap(-5);
        // The equipment price is column 3 of GameTables.itemData. Selling it back returns half.
        assertEquals(gold - GameTables.itemData[0][3], player.getGold());
        assertNotNull(player.getEquipmentsByKind(0));
        confirm();
        tap(-4);
        tap(-5);
        tap(-5);
        assertNull(player.getEquipmentsByKind(0));
        assertEquals(gold - GameTables.itemData[0][3] / 2, player.getGold());
        tap(-7);
        Emulator.waitFor(Game.STATE_PLAY, 1000);
    }

    @Test
    public void smithRaisesTheGradeWithEnoughBlood() throws Exception {
        Player2 player = newGame();
        // One 木剑, one 血晶石 (drug 7) and five 精炼之血 (drug 8), the inputs the smith needs.
        player.addEquipment(0);
        player.addDrug(7);
        for (int i = 0; i < 5; i++) {
            player.addDrug(8);
        }
        talk(152);
        tap(-5);
        assertEquals(Game.STATE_SYNTH, Game.currentState);
        tap(-5); // 装备
        confirm();
        tap(-5); // 木剑
        assertNotNull(Player2.synthEquipment);
        tap(-2); // 血晶石
        tap(-5);
        confirm();
        tap(-5);
        assertNotNull(Player2.synthStone);
        tap(-2); // 精炼之血, five of them
        tap(-5);
        confirm();
        tap(-2); // below 血晶石 in the items tab
        for (int i = 0; i < 5; i++) {
            tap(-5);
        }
        assertEquals(5, Player2.synthBloods.size());
        tap(-7);
        assertEquals(Game.STATE_SYNTH, Game.currentState);
        // With these five bloods the rate reads 100, so the grade assertion below can't fail by
        // chance.
        assertEquals(100, player.getCritRate(0));
        tap(-2); // 合成
        tap(-5);
        // The synthesis plays for a while before its result dialog opens.
        Thread.sleep(110 * Game.TICK);
        confirm();
        // Attribute 26 is the grade. One synthesis takes 0 to 1, and every stone and blood is used
        // up.
        assertEquals(1, player.getEquipmentsByKind(0)[0].getAttribute(26));
        assertNull(player.findDrugByType(7));
        assertNull(player.findDrugByType(8));
        tap(-7);
        Emulator.waitFor(Game.STATE_PLAY, 1000);
        assertFalse("the synthesis page said how it went", Notifier.dialogOpen);
    }

    @Test
    public void questChestTriggerAndMount() throws Exception {
        Player2 player = newGame();

        // The quest: taken (1), done when both fighters are beaten (99), handed in (100).
        talk(200);
        tap(-5);
        assertEquals(1, Game.questStates[0]);
        assertEquals(0, ((int[]) Game.quests.elementAt(0))[0]);
        confirm();
        // Both fighters get HP 0 first. One onActorKilled call then finds the quest done.
        Game.actors[1].stats[4] = 0;
        Game.actors[2].stats[4] = 0;
        Game.battleManager.onActorKilled(Game.actors[2]);
        assertEquals(99, Game.questStates[0]);
        int gold = player.getGold();
        talk(200);
        tap(-5);
        assertEquals(100, Game.questStates[0]);
        // The handed-in quest pays 300 gold and gives drug 10.
        assertEquals(gold + 300, player.getGold());
        assertNotNull(player.findDrugByType(10));
        confirm();

        // The chest asks for a key through the items page; the key opens it and is used up.
        player.addDrug(6);
        gold = player.getGold();
        talk(248);
        tap(-5);
        // Set while the chest's prompt is open, before the second select uses the key.
        Game.lockLevel = 1;
        tap(-5);
        assertNull(player.findDrugByType(6));
        assertEquals(Game.STATE_PLAY, Game.currentState);
        confirm();
        // The chest needs time to open. Its state[3] of 2 is the opened chest.
        Thread.sleep(25 * Game.TICK);
        assertEquals(2, Game.actors[12].state[3]);
        // The chest's money is column 22 of its actor row, the same field the crate test reads.
        assertEquals(gold + Game.ACTOR_ROWS[12][22], player.getGold());

        // The ferry trigger carries the player over the river along its keys.
        Emulator.pause();
        player.setPosition((short) 304, (short) 340);
        CMIDlet.canvas.showNotify();
        // Holding down for 12 ticks walks the player onto the ferry trigger.
        Emulator.hold(-2, 12);
        assertNotNull("the trigger plays", Game.activeTrigger);
        Thread.sleep(20 * Game.TICK);
        // Mid-ride the player is between the banks. When the trigger ends, the player is at y 424.
        assertTrue(player.getY() > 368 && player.getY() < 424);
        Thread.sleep(25 * Game.TICK);
        assertNull(Game.activeTrigger);
        assertEquals(424, player.getY());

        // The mount: equipped, the player rides (sprite 3) and crosses the water; unequipped, not.
        player.addEquipment(8);
        tap(-6);
        // The menu opens on the tab used last, so RIGHT is pressed until tab 1 rather than a fixed
        // number of times.
        while (Notifier.mainTab[0] != 1) {
            tap(-4);
        }
        tap(-5);
        for (int i = 0; i < 5; i++) {
            tap(-2);
        }
        tap(-5); // 坐骑
        tap(-2);
        tap(-5);
        assertTrue(Player2.transformed);
        // Three backs: the list, the tab, the menu.
        tap(-7);
        tap(-7);
        tap(-7);
        assertEquals(Game.STATE_PLAY, Game.currentState);
        assertEquals(3, player.state[6]);
        Emulator.pause();
        player.setPosition((short) 200, (short) 424);
        CMIDlet.canvas.showNotify();
        // From y 424, going past 384 means crossing the water, which only the mount allows.
        Emulator.hold(-1, 20);
        assertTrue("over the river: " + player.getY(), player.getY() < 384);
    }
}
