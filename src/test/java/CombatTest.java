import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Fighting in play: the player's hits, kills, experience, drops, the enemies' hits and death. */
public class CombatTest {

    /**
     * The steps run in order, and each one uses the scene the step before left behind.
     */
    @Test
    public void playerHitsKillsLevelsPicksUpDropsAndDies() throws Exception {
        Player2 player = Emulator.newGame();
        Game game = CMIDlet.canvas;

        // A fighter that stands still (state 10) and never counters, left of the player. The loop
        // is paused while the scene is set up.
        Fighter fighter = (Fighter) Game.actors[1];
        // The loop is paused before actors are moved, so no tick runs on a half-built scene.
        Emulator.pause();
        fighter.stats[30] = 0;
        fighter.setPosition((short) 150, (short) 232);
        fighter.setState((short) 10);
        player.setPosition((short) 176, (short) 232);
        player.setDirection((short) 0);
        int hp = fighter.stats[4];
        // The expected damage is taken before the hit, from the stats as they stand now.
        int expected = damage(player.getAttackPower(), fighter.stats[9]);
        game.showNotify();
        Emulator.tap(-5);
        // The tap already waited 3 ticks. These 8 give the swing time to land.
        Thread.sleep(8 * Game.TICK);
        assertEquals("the hit follows calcDamage", hp - expected, fighter.stats[4]);

        // The last hit kills it: experience, a level, and its three drops in the bag and purse.
        Emulator.pause();
        // With 1 HP left, any hit that deals damage kills.
        fighter.stats[4] = 1;
        // The level assertion below depends on this value matching the player's stats[23].
        fighter.stats[10] = player.stats[23];
        // The drop assertions below rely on this value.
        fighter.state[35] = 100;
        fighter.setPosition((short) 150, (short) 232);
        fighter.setState((short) 10);
        player.setDirection((short) 0);
        int gold = player.getGold();
        game.showNotify();
        Emulator.tap(-5);
        Thread.sleep(30 * Game.TICK);
        assertEquals("levelled up", 2, player.stats[0]);
        // The slot is emptied on death, but the fighter reference is still held, so its drop
        // fields can be read below.
        assertNull("the dead fighter left the scene", Game.actors[1]);
        assertEquals(gold + fighter.state[38], player.getGold());
        assertNotNull(player.findDrugByType(fighter.state[36]));
        assertNotNull(player.getEquipmentsByKind(fighter.state[37]));

        // An enemy's hit lowers the player's HP as calcDamage says. An attack that the AI starts has
        // already advanced one tick when the next update reads it.
        Fighter other = (Fighter) Game.actors[2];
        Emulator.pause();
        other.setPosition((short) 150, (short) 232);
        other.setDirection((short) 1);
        other.dir = 0;
        other.setState((short) 5);
        other.playSound();
        hp = player.stats[4];
        // The same damage rule applies the other way round: the enemy's stats[8] against the
        // player's stats[9].
        expected = damage(other.stats[8], player.stats[9]);
        game.showNotify();
        Thread.sleep(8 * Game.TICK);
        assertEquals(hp - expected, player.stats[4]);

        // At HP 0 the player dies: the game-over screen, then the title.
        Emulator.pause();
        player.stats[4] = 1;
        player.setState((short) 0);
        other.setPosition((short) 150, (short) 232);
        other.setState((short) 5);
        other.playSound();
        game.showNotify();
        // The game-over screen must come within 3 s, and the title within 5 s after that.
        Emulator.waitFor(Game.STATE_GAME_OVER, 3000);
        assertEquals(0, player.stats[4]);
        assertEquals(8, player.state[3]);
        Emulator.waitFor(Game.STATE_TITLE, 5000);
    }

    @Test
    public void breakableCrateDropsAndPoisonHurtsOverTime() throws Exception {
        Player2 player = Emulator.newGame();
        Game game = CMIDlet.canvas;

        // The crate breaks at the first hit and leaves the scene; its money reaches the purse.
        Npc crate = (Npc) Game.actors[13];
        Emulator.pause();
        player.setPosition((short) 296, (short) 128);
        player.setDirection((short) 2);
        int gold = player.getGold();
        game.showNotify();
        Emulator.tap(-5);
        Thread.sleep(25 * Game.TICK);
        assertNull(Game.actors[13]);
        // The crate was kept in a local before the hit, because its slot is now null.
        assertEquals(gold + crate.state[22], player.getGold());

        // A poisoning hit: the status runs, loses HP every 14 ticks, and the hit alone stuns.
        Soldier soldier = (Soldier) Game.actors[3];
        Emulator.pause();
        soldier.stats[30] = 0;
        // A large HP keeps the soldier alive through the hit and the 40-tick wait, so the poison
        // can be seen taking HP.
        soldier.stats[4] = soldier.stats[5] = 1000;
        soldier.setPosition((short) 150, (short) 232);
        soldier.setState((short) 10);
        player.setPosition((short) 176, (short) 232);
        player.setDirection((short) 0);
        // The assertions below expect these two player stats to make the hit poison.
        player.stats[19] = 100;
        player.stats[13] = 1;
        game.showNotify();
        Emulator.tap(-5);
        Thread.sleep(5 * Game.TICK);
        assertTrue("poisoned", soldier.statusActive[1]);
        assertFalse(soldier.statusActive[0]);
        // The status shows above the soldier's head.
        Image head = Image.createImage(60, 60);
        // A new mutable MIDP image is all white, so any pixel that is not white was painted by
        // paintStatus.
        soldier.paintStatus(head.getGraphics(), 30, 50);
        int[] pixels = new int[60 * 60];
        head.getRGB(pixels, 0, 60, 0, 0, 60, 60);
        int drawn = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off so only the colour is compared.
            drawn += (pixels[i] & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        }
        assertTrue(drawn > 0);
        int hp = soldier.stats[4];
        // 40 ticks covers at least two 14-tick poison steps.
        Thread.sleep(40 * Game.TICK);
        assertTrue("poison hurts over time", soldier.stats[4] < hp);
    }

    /** Actor.calcDamage's rule. */
    private static int damage(int atk, int def) {
        // Integer arithmetic. atk 30, def 10 gives 20*80/100 = 16, plus 6, for 22. atk 10, def 30
        // gives 0 + 2 = 2.
        return Math.max(0, (atk - def) * 80 / 100) + atk * 20 / 100;
    }
}
