/*
 * Models the player-controlled actor: its inventory, equipment, experience and level, key input,
 * quick bar, synthesis slots, and saving and loading all of these. The bag, its capacity, the
 * quick bar, the timed drug effects, the transformed flag and the synthesis slots are static, so
 * every instance shares them. equipItem and unequipItem move items between the bag and
 * equippedItems, and applyStats and removeStats add or subtract item attributes on the inherited
 * stats array. When update is not blocked, it reads keys into pendingAction and pendingTarget
 * before calling the Actor update, and state methods such as stateIdle turn those requests into
 * setState calls. load must read fields in the order save writes them, and loadQuickSlots must run
 * after the bag has been loaded.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Player2 extends Actor {

    /**
     * Animation ids, indexed first by state[3] (ten rows, states 0–9) and then by (b << 2) +
     * facing. b is dir in state 5, attackType in state 6 and 0 in any other state, and each group
     * of four holds one id per facing. Example: state 5, dir 3 and facing 1 give index 13, the
     * second entry of the fourth group, which is id 9.
     */
    public static final short[][] frameTable = {
            new short[] {0, 0, 1, 2}, new short[] {3, 3, 4, 5}, new short[] {0, 0, 1, 2}, new short[] {0, 0, 1, 2}, new short[] {3, 3, 4, 5}, new short[] {6, 6, 7, 8, 9, 9, 10, 11, 9, 9, 10, 11, 9, 9, 10, 11, 9, 9, 10, 11}, new short[] {12, 12, 13, 14}, new short[] {0, 0, 1, 2}, new short[] {15, 15, 16, 17},
            new short[] {3, 3, 4, 5}};
    public int[] counters = new int[5];
    public int tickCount;
    public int[] bonusValues = new int[4];
    /**
     * The action handleKeys requested for this tick, or -1 for none. 1 enters state 1, 2 turns
     * while in state 9, and 3, 5, 6 and 7 enter state 5, each with a different dir.
     */
    private short pendingAction;
    /**
     * The facing the state methods turn to before they act, or -1 to keep the current facing.
     */
    private short pendingTarget;
    private short previousAction;
    private short previousTarget;
    /**
     * checkLevelUp sets this; paint draws the level-up effect while it is true and clears it when
     * the effect's cursor wraps to 0.
     */
    public boolean showLevelUp;
    /**
     * Cursor for the level-up animation, which AnimatedSprite.advance moves on each paint; index 0
     * is the frame that gets drawn.
     */
    public short[] effectValues = new short[2];
    /**
     * Set when a drug changes HP or MP through changeHp or changeMp.
     */
    public boolean dirty;
    public short[] statusValues = new short[2];
    /**
     * Static and saved with the player. Equipping the type-5 item or calling startTransform sets
     * it. While it is true, onStateChanged keeps the current animation and skill requests are
     * ignored.
     */
    public static boolean transformed;
    public static boolean doubleExp = false;
    /**
     * Countdown for state 9. handleKeys sets it to 5 on a turn request, or to 0 when the held
     * direction already matches. updateCasting returns to state 0 when it reaches 0 and there is
     * no request.
     */
    private int actionTimer;
    /**
     * Indexed by equipment type 0–5 (attribute 0). Each entry is the same object as the one in its
     * bag slot, and save and load depend on that.
     */
    public Equipment[] equippedItems = new Equipment[6];
    /**
     * stateSpecial sets this; every setState call clears it.
     */
    public boolean chargeReady = false;
    private short[] slotCooldowns = new short[15];
    /**
     * Five parallel timed-effect slots shared by all instances. effectTimers counts down in
     * tickEffects, and effectItems holds the drug whose use() runs when its timer reaches 0. A
     * timer at or below 0 marks the slot as free.
     */
    private static int[] effectTimers = new int[5];
    private static Consumable[] effectItems = new Consumable[5];
    /**
     * Number of usable bag slots, counted from index 0; addToBag fills only slots below this
     * value. bagSlots always keeps 127 entries, so raising the capacity through a type-7 drug in
     * useDrug needs no new array.
     */
    public static int bagCapacity = 127;
    /**
     * Holds Equipment objects, Consumable objects or null. Each stored item records its own index
     * (Consumable.target or Equipment.bagIndex), and that index must stay in step with the array.
     */
    public static Object[] bagSlots = new Object[127];
    /**
     * Key bits that handleQuickSlotKeys tests, one per quick slot: entries 0–3 use a drug
     * immediately, and entries 4 and 5 select a skill.
     */
    public static final int[] keyMasks = {32, 64, 256, 512, 1024, 2048};
    /**
     * Six quick-bar slots. For slots 0–3, quickSlotIds holds a bag index and quickSlotItems the
     * drug stored there. For slots 4–5 it holds a skill id, used with GameTables.getValue,
     * GameTables.flags and icon 2500 + id. -1 marks an empty slot.
     */
    public static int[] quickSlotIds;
    public static Consumable[] quickSlotItems;
    public static int[] quickSlotFlags;
    /**
     * x, y, width and height in pixels for each quick slot, filled by the static block.
     */
    public static short[][] quickSlotLayout;
    /**
     * Synthesis inputs: handleEvent fills them and getTargetType consumes them. They are the
     * equipment to upgrade, one 血晶石 stack, and up to nine 精炼之血 entries, which may repeat the same
     * stack.
     */
    public static Vector synthBloods;
    public static Equipment synthEquipment;
    public static Consumable synthStone;
    /**
     * Preset values for applyPreset. Row 0 feeds startTransform (columns 0/1) and endTransform
     * (columns 2/3).
     */
    public static final int[][] statBonusTable;

    public static boolean initialized = true;

    /**
     * Hit mode of the last actor that hit the player. tryAttack sets it and stateStun reads it; it
     * is static, so all instances share it.
     */
    public static byte mode;

    /**
     * Counts only slots below bagCapacity, so slots beyond the current capacity are never reported
     * as free.
     */
    public int countEmptySlots() {
        int count = 0;
        for (int index = 0; index < bagCapacity; index++) {
            if (bagSlots[index] == null)
                count++;
        }
        return count;
    }

    /**
     * Creates the item from its id and puts it in the bag. A full bag (addToBag result 1) shows a
     * no-room message over the player; a null item (-1) fails without a message.
     */
    public boolean addEquipment(int id) {
        byte result = addToBag(Equipment.produce(id));
        if (result == 0)
            return true;
        if (result == 1) {
            addDamageText(0, "没有空间了!");
        }
        return false;
    }

    /**
     * Works like addEquipment but for drugs. A drug whose id is already in the bag stacks there
     * and needs no free slot.
     */
    public boolean addDrug(int id) {
        byte result = addToBag(Consumable.create(id));
        if (result == 0)
            return true;
        if (result == 1) {
            addDamageText(0, "没有空间了!");
        }
        return false;
    }

    /**
     * stats[11] holds gold, and the new total is clamped to 0–999999. For example, 999990 + 20
     * stores 999999, and a balance of 5 with amount −10 stores 0. The method always returns true.
     */
    public boolean addMoney(int amount) {
        int gold = getGold() + amount;
        if (gold > 999999)
            gold = 999999;
        else if (gold < 0) {
            gold = 0;
        }
        stats[11] = gold;
        return true;
    }

    public int getGold() {
        return stats[11];
    }

    /**
     * Returns 1 when the player's level (stats[0]) is below the item's required level (attribute
     * 4), and 2 for a type-5 item while Game.transformUnlocked is false; these checks run in that
     * order. Returns 0 once the item is equipped. Each type has a marker in stats 25–30: it holds
     * the type while the slot is occupied and -1 while it is empty.
     */
    public byte equipItem(int slot) {
        Equipment equip = (Equipment) getBagItem(slot);
        int index = -1;
        int level = equip.getAttribute(4);
        if (stats[0] < level) {
            return 1;
        }
        int type = equip.getAttribute(0);
        if (type == 5 && !Game.transformUnlocked) {
            return 2;
        }
        switch (type) {
            case 0:
                index = 26;
                break;
            case 1:
                index = 25;
                break;
            case 2:
                index = 27;
                break;
            case 3:
                index = 28;
                break;
            case 4:
                index = 29;
                break;
            case 5:
                index = 30;
                break;
        }
        // The marker holds the type, which is also the index into equippedItems. This finds the
        // old item and unequips it by its bag slot, so its bonuses are removed before the new
        // item's bonuses are added.
        if (stats[index] != -1) {
            unequipItem(equippedItems[stats[index]].bagIndex);
        }
        stats[index] = ((short) type);
        applyStats(equip);
        equippedItems[type] = equip;
        equip.marked = true;
        // The type-5 slot controls transformation. Equipping it sets transformed, item 114 also
        // sets state[6] to 3, and setState(0) refreshes the actor.
        if (index == 30) {
            transformed = true;
            switch (equip.getTypeId()) {
                case 114:
                    state[6] = 3;
            }
            setState((short) 0);
        }
        if (equip.sockets != null)
            validateIds(equip.sockets);
        return 0;
    }

    /**
     * Takes a bag index, as found in the item's bagIndex field, not an equipment type.
     */
    public int unequipItem(int slot) {
        // Clears the item's marked flag and its slot marker, then removes its bonuses before the
        // remaining items are rebuilt.
        Equipment equip = (Equipment) bagSlots[slot];
        equip.marked = false;
        int type = equip.getAttribute(0);
        int index = -1;
        switch (type) {
            case 0:
                index = 26;
                break;
            case 1:
                index = 25;
                break;
            case 2:
                index = 27;
                break;
            case 3:
                index = 28;
                break;
            case 4:
                index = 29;
                break;
            case 5:
                index = 30;
                break;
        }
        stats[index] = -1;
        equippedItems[type] = null;
        removeStats(equip);
        // Re-apply the remaining equipment so capped stats are recalculated
        for (int index1 = 0; index1 < 6; index1++) {
            if (equippedItems[index1] != null) {
                Equipment equip1 = equippedItems[index1];
                // Example with a cap of 4: two items of +3 each hold the stat at 4. Removing one
                // leaves 1; removing and re-adding the other then gives 3.
                removeStats(equip1);
                applyStats(equip1);
            }
        }
        // Removing the type-5 item ends the transformation and sets state[6] back to 2, the value
        // endTransform also writes.
        if (index == 30) {
            transformed = false;
            state[6] = 2;
            setState((short) 0);
        }
        if (GameTables.rankTable[type] != null) {
            validateIds(GameTables.rankTable[type]);
        }
        // Lost bonuses can leave current HP or MP (stats[4], stats[6]) above their maxima
        // (stats[5], stats[7]); these clamps pull them back down.
        if (stats[4] > stats[5])
            stats[4] = stats[5];
        if (stats[6] > stats[7])
            stats[6] = stats[7];
        return 0;
    }

    /**
     * Adds each present attribute (any value other than -32768) to the stat that
     * GameTables.slotMap gives for that attribute index; a slotMap value of -1 means the attribute
     * maps to no stat. The capped groups drop any excess, which is why unequipItem rebuilds from
     * the remaining items.
     */
    public void applyStats(Equipment equip) {
        for (int i = 0; i < GameTables.itemData[equip.getTypeId()].length; i++) {
            if (equip.getAttribute(i) != -32768) {
                switch (i) {
                    // Attribute 5 also raises stats[34], the speed updateCasting moves with, and
                    // both stats are capped at 15.
                    case 5:
                        stats[GameTables.slotMap[i]] += equip.getAttribute(i);
                        stats[34] += equip.getAttribute(i);
                        if (stats[34] > 15)
                            stats[34] = 15;
                        if (stats[GameTables.slotMap[i]] > 15)
                            stats[GameTables.slotMap[i]] = 15;
                        break;
                    // Attributes 10–15 are capped at 4 and attributes 16–18 at 100. For example, 3
                    // + 2 stores 4 in the first group.
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        stats[GameTables.slotMap[i]] += equip.getAttribute(i);
                        if (stats[GameTables.slotMap[i]] > 4)
                            stats[GameTables.slotMap[i]] = 4;
                        break;
                    case 16:
                    case 17:
                    case 18:
                        stats[GameTables.slotMap[i]] += equip.getAttribute(i);
                        if (stats[GameTables.slotMap[i]] > 100)
                            stats[GameTables.slotMap[i]] = 100;
                        break;
                    default:
                        // Every other mapped attribute is cast to short and added with no cap.
                        short s = GameTables.slotMap[i];
                        if (s != -1)
                            stats[s] += (short) equip.getAttribute(i);
                        break;
                }
            }
        }
    }

    /**
     * Reverses applyStats, but the capped groups are floored at 0. For index 5, stats[2] and
     * stats[34] are not allowed to drop below the base values in state[16] and state[19].
     */
    public void removeStats(Equipment equip) {
        for (int i = 0; i < GameTables.itemData[equip.getTypeId()].length; i++) {
            if (equip.getAttribute(i) != -32768) {
                switch (i) {
                    case 5:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        stats[GameTables.slotMap[i]] -= (short) equip.getAttribute(i);
                        if (stats[GameTables.slotMap[i]] < 0)
                            stats[GameTables.slotMap[i]] = 0;
                        if (i == 5) {
                            stats[34] -= (short) equip.getAttribute(i);
                            if (stats[2] < state[16])
                                stats[2] = state[16];
                            if (stats[34] < state[19])
                                stats[34] = state[19];
                        }
                        break;
                    default:
                        // Uncapped attributes are subtracted exactly, mirroring the default branch
                        // of applyStats.
                        short s = GameTables.slotMap[i];
                        if (s != -1)
                            stats[s] -= (short) equip.getAttribute(i);
                        break;
                }
            }
        }
    }

    /**
     * Scans all 127 slots, not only those below bagCapacity, for equipment whose type (attribute
     * 0) matches. Filter 1 takes every match, filter 2 only items not marked as equipped, and any
     * other filter value matches nothing. Returns null instead of an empty array when nothing
     * matches.
     */
    public Equipment[] findEquipments(int type, int filter) {
        Vector vector = new Vector();

        for (int index = 0; index < bagSlots.length; index++) {
            Object obj = bagSlots[index];
            if (obj != null && obj instanceof Equipment) {
                Equipment equip = (Equipment) obj;
                if (equip.getAttribute(0) == type) {
                    if (filter == 1) {
                        vector.addElement(equip);
                    } else if (filter == 2) {
                        if (!equip.marked)
                            vector.addElement(equip);
                    }
                }
            }
        }
        Equipment[] equips = new Equipment[vector.size()];
        for (int index = 0; index < equips.length; index++)
            equips[index] = (Equipment) vector.elementAt(index);
        if (equips.length == 0)
            return null;
        return equips;
    }

    /**
     * Returns all equipment in the bag in slot order, or null when there is none.
     */
    public Equipment[] getAllEquipments() {
        Vector vector = new Vector();

        for (int index = 0; index < bagSlots.length; index++) {
            Object obj = bagSlots[index];
            if (obj != null && obj instanceof Equipment) {
                vector.addElement(obj);
            }
        }
        Equipment[] equips = new Equipment[vector.size()];
        for (int index = 0; index < equips.length; index++)
            equips[index] = (Equipment) vector.elementAt(index);
        if (equips.length == 0)
            return null;
        return equips;
    }

    /**
     * Matches on getTemplateId, not on the type attribute that findEquipments uses. Returns null
     * when nothing matches.
     */
    public Equipment[] getEquipmentsByKind(int kind) {
        Vector vector = new Vector();

        for (int index = 0; index < bagSlots.length; index++) {
            Object obj = bagSlots[index];
            if (obj != null && obj instanceof Equipment) {
                Equipment equip = (Equipment) obj;
                if (equip.getTemplateId() == kind)
                    vector.addElement(equip);
            }
        }
        Equipment[] equips = new Equipment[vector.size()];
        for (int index = 0; index < equips.length; index++)
            equips[index] = (Equipment) vector.elementAt(index);
        if (equips.length == 0)
            return null;
        return equips;
    }

    /**
     * Selects drugs by type (stat 0). With matchAny, it takes drugs whose type is in ids;
     * otherwise it takes drugs whose type is not. Returns null when nothing is selected.
     */
    public Consumable[] filterDrugs(short[] ids, boolean matchAny) {
        Vector vector = new Vector();

        for (int index = 0; index < bagSlots.length; index++) {
            Object obj = bagSlots[index];
            if (obj != null && obj instanceof Consumable) {
                Consumable drug = (Consumable) obj;
                if (matchAny) {
                    int typeId = drug.getStat(0);
                    // The drug is added once for each matching entry, so an id listed twice adds
                    // the drug twice.
                    for (int index1 = 0; index1 < ids.length; index1++) {
                        if (typeId == ids[index1])
                            vector.addElement(drug);
                    }
                } else {
                    int add = 1;
                    for (int index2 = 0; index2 < ids.length; index2++) {
                        if (drug.getStat(0) == ids[index2])
                            add = 0;
                    }
                    if (add != 0)
                        vector.addElement(drug);
                }
            }
        }
        Consumable[] drugs = new Consumable[vector.size()];
        for (int index = 0; index < drugs.length; index++)
            drugs[index] = (Consumable) vector.elementAt(index);
        if (drugs.length == 0)
            return null;
        return drugs;
    }

    /**
     * Returns the first drug, in slot order, whose getId equals type; addToBag uses this to find a
     * stack.
     */
    public Consumable findDrugByType(int type) {
        for (int index = 0; index < bagSlots.length; index++) {
            Object obj = bagSlots[index];
            if (obj != null && obj instanceof Consumable) {
                Consumable drug = (Consumable) obj;
                if (drug.getId() == type)
                    return drug;
            }
        }
        return null;
    }

    /**
     * Drugs not bound to a quick slot (slot -1) and with stat 11 equal to 0, in slot order, or
     * null when there are none.
     */
    public Consumable[] getUnboundDrugs() {
        Vector vector = new Vector();

        for (int index = 0; index < bagSlots.length; index++) {
            Object obj = bagSlots[index];
            if (obj != null && obj instanceof Consumable && ((Consumable) obj).slot == -1 && ((Consumable) obj).getStat(11) == 0)
                vector.addElement(obj);
        }
        Consumable[] drugs = new Consumable[vector.size()];
        for (int index = 0; index < drugs.length; index++)
            drugs[index] = (Consumable) vector.elementAt(index);
        if (drugs.length == 0)
            return null;
        return drugs;
    }

    public void validateIds(short[] ids) {
        if (ids[0] < 0)
            return;
    }

    /**
     * Applies the drug in a bag slot according to its type (stat 0), may start a timed effect, and
     * then consumes one unit. Returns 3, without consuming the drug, when a type-7 drug finds the
     * bag at full size; otherwise returns 0.
     */
    public int useDrug(int slot) {
        Consumable drug = (Consumable) getBagItem(slot);
        switch (drug.getStat(0)) {
            case 0:
            case 11:
                for (int i2 = 0; i2 < 14; i2++) {
                    // Stats 0–13 map to player stats through GameTables.categories.
                    // Integer.MIN_VALUE marks an absent value and a category of -1 marks an
                    // unmapped one. Categories 4 and 6 go through changeHp and changeMp instead of
                    // being added directly.
                    if (drug.getStat(i2) != Integer.MIN_VALUE) {
                        short s = GameTables.categories[i2];
                        if (s != -1) {
                            switch (s) {
                                case 4:
                                    changeHp(drug.getStat(i2));
                                    dirty = true;
                                    break;
                                case 6:
                                    changeMp(drug.getStat(i2));
                                    dirty = true;
                                    break;
                                case 10:
                                    stats[s] += drug.getStat(i2);
                                    break;
                                // Category 24 carries an effect id for GameTables.applyEffect;
                                // negative values are skipped.
                                case 24:
                                    int a1 = drug.getStat(i2);
                                    if (a1 >= 0)
                                        GameTables.applyEffect((byte) a1);
                                    break;
                                default:
                                    stats[s] += drug.getStat(i2);
                            }
                        }
                    }
                }
                break;
            case 1:
                // Refills HP and MP to their maxima and sets flag 4096, the same bit tryAttack
                // tests in state[2] to skip damage.
                stats[4] = stats[5];
                stats[6] = stats[7];
                addFlag(4096);
                addDamageText(0, "无敌效果开始");
                break;
            case 2:
            case 5:
                break;
            case 3:
                System.out.println("传送卷轴没有效果!");
                break;
            case 4:
                System.out.println("钻石不应该在这里使用!");
                break;
            case 6:
                System.out.println("幸运宝石不应该在这里使用!");
                break;
            case 7:
                // Raises the usable bag size by 6 while it is below 127; for example, 121 becomes
                // 127.
                if (bagCapacity < 127) {
                    bagCapacity += 6;
                } else {
                    return 3;
                }
                break;
            case 8:
                if (statusActive[1])
                    clearStatus((byte) 1);
                break;
            case 9:
                System.out.println("宠物果实不应该在这里使用!");
                break;
            default:
                System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
                break;
        }
        // Stat 8 is an effect length. It becomes a timer of stat × 1000 / 70 ticks in the first
        // free effect slot, so 7 gives 100. When all five slots are busy, no effect starts.
        int a1 = drug.getStat(8);
        if (a1 > 0) {
            int effectSlot = findFreeEffectSlot();
            if (effectSlot >= 0) {
                clearEffect(effectSlot);
                setEffect(effectSlot, drug, a1 * 1000 / 70);
            }
        }
        // The last unit frees the slot through removeFromBag, which also unbinds any quick slot
        // that points to it.
        drug.count--;
        if (drug.count == 0) {
            removeFromBag(slot);
        }
        return 0;
    }

    /**
     * Counts calls, and every 14th call restores HP by stats[31] and MP by stats[32]. tickCount is
     * saved, so the count carries on after a load.
     */
    public void updateAutoUse() {
        tickCount++;
        if (tickCount % 14 == 0) {
            changeHp(stats[31]);
            changeMp(stats[32]);
        }
    }

    /**
     * stats[12 + i] is the level of skill i, with 0 meaning not learned; level n reads row n − 1,
     * column 1. Example: i = 2 with stats[14] = 3 returns skillTable[2][2][1].
     */
    public short getAACDTime(int i) {
        int index = stats[i + 12];
        if (index > 0)
            return GameTables.skillTable[i][index - 1][1];
        return 0;
    }

    /**
     * Same lookup as getAACDTime, but reads column 0.
     */
    public short getAAEffectData(int i) {
        int index = stats[i + 12];
        if (index > 0)
            return GameTables.skillTable[i][index - 1][0];
        return 0;
    }

    /**
     * Builds a new stats array for a fresh player. Base values come from state[16]–state[20], gold
     * starts at 1000, and every equipment marker (stats 25–30) is -1. setLevel(1, true) then adds
     * the level-1 gains to the zeroed HP, MP and combat stats.
     */
    public void initAnim() {
        stats = new int[38];

        int level = 1;

        stats[2] = state[16];
        stats[34] = state[19];
        state[15] = state[15];

        stats[10] = 0;
        stats[11] = 1000;
        stats[3] = state[17];
        stats[21] = state[18];

        stats[26] = -1;
        stats[27] = -1;
        stats[28] = -1;
        stats[29] = -1;
        stats[25] = -1;
        stats[30] = -1;

        stats[31] = 0;
        stats[32] = 0;
        stats[12] = 0;
        stats[13] = 0;
        stats[14] = 0;
        stats[18] = 0;
        stats[19] = 0;
        stats[20] = 0;
        stats[15] = 0;
        stats[16] = 0;
        stats[17] = 0;

        // With initial set to true nothing is subtracted first. Level 1 therefore gives maximum HP
        // 70, maximum MP 22, stats[8] 23, stats[9] 11, and needs 15 experience.
        setLevel((short) level, true);

        resetSlotCooldowns();
        stats[35] = state[20];
        stats[36] = 0;
        stats[37] = 15;
    }

    public void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);

        if (showLevelUp) {
            AnimatedSprite sprite = Game.effectSprites[2];
            sprite.advance((short) 18, effectValues);

            // The level-up effect is shown until effectValues wraps back to 0.
            if (effectValues[0] == 0 && effectValues[1] == 0) {
                showLevelUp = false;
            } else {
                sprite.drawCells(graphics, 18, effectValues[0], x, y, false);
            }
        }
    }

    /**
     * Attackers call this with themselves as other (see attackNearbyEnemies), so other is the
     * actor hitting the player. In states 0, 1, 3 and 5 the hit counts and true is returned, even
     * when bit 0x1000 of state[2] blocks the damage. In every other state it returns false.
     */
    public boolean tryAttack(Actor other) {
        switch (state[3]) {
            case 0:
            case 1:
            case 3:
            case 5:
                if ((state[2] & 0x1000) != 4096) {
                    // Damage comes from the attacker's stats[8] against the player's stats[9];
                    // only positive amounts show a number.
                    int c = calcDamage(other.stats[8], stats[9]);

                    if (c > 0)
                        addDamageText(c, null);

                    // Flag 128 sends the player to state 8. Otherwise the hit direction and hit
                    // mode are copied from the attacker before state 6 begins.
                    if (hasFlag(128)) {
                        setState((short) 8);
                    } else {
                        hitDirection = other.state[15];
                        mode = (byte) other.getHitMode();
                        if (mode == 2)
                            System.out.println("22");
                        startAttack(other, 0);
                        setState((short) 6);

                        applyStatusFrom(other);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Every state change drops a pending charge, so stateSpecial must set chargeReady again within
     * the new state.
     */
    public void setState(short s) {
        super.setState(s);
        chargeReady = false;
    }

    public void onStateChanged() {
        byte b = 0;
        switch (state[3]) {
            case 5:
                b = dir;
                break;
            case 6:
                b = attackType;
                break;
        }
        // While transformed, the current animation is kept and the frameTable lookup is skipped.
        if (!transformed)
            super.setAnimId(frameTable[state[3]][(b << 2) + state[15]]);
    }

    /**
     * Returns true when the Actor update or the state-9 casting step handled this tick. Keys are
     * read before the Actor update, so pendingAction already holds this tick's request when it
     * runs.
     */
    public boolean update() {
        if (!hasFlag(128) && !hasFlag(256)) {
            updateAutoUse();
            // Cleared before handleKeys runs, so that when keys are skipped (bit 0x2000 of
            // state[2] or status 2), no request from an earlier tick carries over.
            pendingAction = -1;

            if ((state[2] & 0x2000) != 8192) {
                if (!statusActive[2]) {
                    handleKeys();
                }
            }
        }
        if (super.update())
            return true;
        // State 9 gets its own step here, but only after the Actor update has declined the tick.
        switch (state[3]) {
            case 9:
                updateCasting();
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns to the requested facing, then maps the request to a state. Request 1 goes to state 1
     * and request 2 to state 9. Requests 3, 5, 6 and 7 go to state 5 with dir 0, 3, 4 and 2,
     * unless flag 16384 is set or the player is transformed.
     */
    public void stateIdle() {
        if (pendingTarget != -1 && state[15] != pendingTarget)
            setDirection(pendingTarget);
        // While transformed, only requests 1 and 3 remain, and request 3 is still blocked by the
        // transformed check below.
        if (transformed && pendingAction != 1 && pendingAction != 3)
            pendingAction = -1;
        switch (pendingAction) {
            case 1:
                setState((short) 1);
                break;
            case 2:
                setState((short) 9);
                break;
            case 3:
                if (!hasFlag(16384) && !transformed) {
                    dir = 0;
                    setState((short) 5);
                }
                break;
            case 5:
                if (!hasFlag(16384) && !transformed) {
                    dir = 3;
                    setState((short) 5);
                }
                break;
            case 6:
                if (!hasFlag(16384) && !transformed) {
                    dir = 4;
                    setState((short) 5);
                }
                break;
            case 7:
                if (!hasFlag(16384) && !transformed) {
                    dir = 2;
                    setState((short) 5);
                }
                break;
        }
    }

    /**
     * With no request the player returns to state 0, and request 3 switches to state 5. Only if
     * the state is still 1 does the player turn and move one step in the facing direction.
     */
    public void stateStart() {
        switch (pendingAction) {
            case -1:
                setState((short) 0);
                break;
            case 3:
                if (!hasFlag(16384)) {
                    dir = 0;
                    setState((short) 5);
                }
                break;
        }
        if (state[3] != 1)
            return;
        if (pendingTarget != -1 && state[15] != pendingTarget)
            setDirection(pendingTarget);
        moveByDistance(state[15]);
    }

    public void updateCasting() {
        stateTime++;
        if (animFrame[0] != 1 && animFrame[0] == 3) {}

        if (pendingTarget != -1 && state[15] != pendingTarget)
            setDirection(pendingTarget);
        // Without a request, the timer from handleKeys counts down and state 0 follows at 0. After
        // a turn request, which sets the timer to 5, the state ends five ticks after input stops.
        if (pendingAction == -1) {
            actionTimer--;
            if (actionTimer <= 0)
                setState((short) 0);
        }
        if (state[3] != 9)
            return;

        // Move using the casting speed instead of the normal speed
        int i = stats[34];
        int i1 = stats[2];
        stats[2] = i;
        moveByDistance(state[15]);
        // stats[2] is restored right after the move, so the casting speed applies only to this
        // step.
        stats[2] = i1;
    }

    public void stateMove() {
        moveStep();
    }

    /**
     * Runs state 5, which stateIdle, stateStart or this method enters with a dir. While
     * transformed the request is dropped, and request 4 only sets chargeReady.
     */
    public void stateSpecial() {
        stateTime++;
        if (stateTime == 1) {
        }
        if (transformed)
            pendingAction = -1;
        if (pendingAction == 4) {
            if (!hasFlag(16384))
                chargeReady = true;
        } else {
            // Unless the state just changed, the frame cursor moves ahead by getFrameCount. At the
            // end of the animation the skill repeats, and on a frame event nearby actors are
            // checked for hits; whether any was hit is stored in stateChanged.
            if (!stateChanged && getFrameCount() > 0)
                animFrame[1] += getFrameCount();
            if (isAnimDone()) {
                repeatSkill();
                if (hasFrameEvent()) {
                    stateChanged = attackNearbyEnemies();

                    if (stateChanged)
                        ;
                }
            }
            // The steps above can change the state, so the rest applies only while state 5 is
            // still current.
            if (state[3] != 5)
                return;
            // On frame 3 with a charge ready, the state restarts with dir 1. setState clears
            // chargeReady again, so each charge gives one restart. Otherwise the return to state 0
            // waits for frame 0.
            if (chargeReady && animFrame[0] == 3) {
                dir = 1;
                setState((short) 5);
            } else if (isFrameZero()) {
                setState((short) 0);
            }
        }
    }

    /**
     * Hit mode 2 plays the animation through with repeatSkillUntilDone; every other mode uses
     * repeatSkillOnce.
     */
    public void stateStun() {
        switch (mode) {
            case 2:
                repeatSkillUntilDone();
                break;
            default:
                repeatSkillOnce();
                break;
        }
        // Back at frame 0 the player goes idle, and attackType and dir reset so the next animation
        // lookup uses group 0.
        if (isFrameZero()) {
            setState((short) 0);
            attackType = 0;
            dir = 0;
        }
    }

    /**
     * Spends experience one level at a time while stats[10] reaches the requirement in stats[23].
     * Returns -1 when no level was gained, otherwise the last level set. Example at level 1 with
     * 40 experience: 15 is spent to reach level 2 (which also needs 15), 15 more to reach level 3
     * (which needs 17), leaving 10, and 3 is returned.
     */
    public final int checkLevelUp() {
        short level = -1;
        while (stats[10] >= stats[23] && stats[23] > 0) {
            stats[10] -= stats[23];
            level = (short) stats[0];
            // At level 45 the level stays 45, but the requirement is still subtracted and setLevel
            // applies level 45 again.
            if (level < 45) {
                level++;
                addDamageText(0, new StringBuffer().append("升至").append(level).append("级").toString());
                showLevelUp = true;
            } else {
                addDamageText(0, "已升至最高45等级");
            }

            setLevel(level, false);
            showLevelUp = true;
        }
        return level;
    }

    /**
     * When initial is false, the current level's gains are subtracted first, so moving from level L
     * to newLevel adds exactly the difference. HP and MP are refilled. The experience needed for
     * the next level is newLevel^3*8/100+15; for example, level 10 needs 8000/100+15 = 95.
     */
    public void setLevel(short newLevel, boolean initial) {
        if (!initial) {
            int level = stats[0];
            stats[5] -= level * 20 + 50;
            stats[7] -= level * 2 + 20;
            stats[8] -= level * 3 + 20;
            stats[9] -= level * 1 + 10;
        }
        // Current HP and MP (stats[4], stats[6]) are set to the new maxima. Going from level 1 to
        // level 2 raises maximum HP by 20, from 70 to 90.
        stats[4] = stats[5] += newLevel * 20 + 50;
        stats[6] = stats[7] += newLevel * 2 + 20;
        stats[8] += newLevel * 3 + 20;
        stats[9] += newLevel * 1 + 10;
        stats[0] = newLevel;
        stats[23] = newLevel * newLevel * newLevel * 8 / 100 + 15;
    }

    /**
     * Tests the current frame rectangle against every actor, in actorOrder, that has flag 8, bit 1
     * in its type flags, and neither flag 128 nor flag 256. Each overlap calls that actor's
     * tryAttack with the player as the attacker. Returns true if any of them accepted the hit.
     */
    public final boolean attackNearbyEnemies() {
        boolean hit = false;
        short[] attackRect = getFrameRect();
        for (int index = 0; index < Game.actorCount; index++) {
            Actor other = Game.actors[Game.actorOrder[index]];
            if (other != null) {
                if (other.hasFlag(8)) {
                    if ((Game.actorTypeFlags[other.state[0]] & 1) == 1) {
                        if (!other.hasFlag(128) && !other.hasFlag(256)) {
                            short[] targetRect = other.getFrameRectNoShift();

                            if (GameUtils.rectsIntersect(attackRect, targetRect)) {
                                if (other.tryAttack(this)) {
                                    hit = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Turns this tick's keys into pendingAction and pendingTarget. The if-else chains set the
     * priority, so in state 0 a held direction wins over a quick-slot skill.
     */
    public final void handleKeys() {
        previousAction = pendingAction;
        previousTarget = pendingTarget;
        pendingAction = -1;
        pendingTarget = -1;
        // Quick-slot keys are read in every state, so drug keys work even while moving or being
        // hit; only the returned skill id is used below.
        int i = handleQuickSlotKeys();
        switch (state[3]) {
            case 0:
                if (KeyState.wasPressed(16384)) {
                    pendingAction = 3;
                    pendingTarget = state[15];
                } else if (KeyState.isHeld(1)) {
                    pendingAction = 1;
                    pendingTarget = 2;
                } else if (KeyState.isHeld(2)) {
                    pendingAction = 1;
                    pendingTarget = 3;
                } else if (KeyState.isHeld(4)) {
                    pendingAction = 1;
                    pendingTarget = 0;
                } else if (KeyState.isHeld(8)) {
                    pendingAction = 1;
                    pendingTarget = 1;
                } else if (KeyState.wasPressed(1)) {
                    pendingTarget = 2;
                } else if (KeyState.wasPressed(2)) {
                    pendingTarget = 3;
                } else if (KeyState.wasPressed(4)) {
                    pendingTarget = 0;
                } else if (KeyState.wasPressed(8)) {
                    pendingTarget = 1;
                } else if (i >= 0 && !hasFlag(16384) && !transformed) {
                    if (stats[6] >= GameTables.getValue((byte) i)) {
                        switch (i) {
                            case 0:
                            case 1:
                                pendingAction = 7;
                                pendingTarget = state[15];
                                break;
                            case 2:
                                pendingAction = 5;
                                pendingTarget = state[15];
                                break;
                            case 3:
                                pendingAction = 6;
                                pendingTarget = state[15];
                        }
                        stats[6] -= GameTables.getValue((byte) i);
                    } else
                        Notifier.notifyLowMp();
                }
                break;
            // In state 1, key 128 or 16384 asks for state 5, and a held direction keeps walking.
            case 1:
                if (KeyState.wasPressed(64))
                    System.out.println("hero press this key not act!");
                else if (KeyState.wasPressed(128) || KeyState.wasPressed(16384)) {
                    pendingAction = 3;
                    pendingTarget = state[15];
                } else if (KeyState.isHeld(1)) {
                    pendingAction = 1;
                    pendingTarget = 2;
                } else if (KeyState.isHeld(2)) {
                    pendingAction = 1;
                    pendingTarget = 3;
                } else if (KeyState.isHeld(4)) {
                    pendingAction = 1;
                    pendingTarget = 0;
                } else if (KeyState.isHeld(8)) {
                    pendingAction = 1;
                    pendingTarget = 1;
                }
                break;
            // In state 9, a held direction different from getDirectionIndex asks for a turn and
            // sets the timer to 5. Holding the current direction sets the timer to 0, which ends
            // the state on the next casting step.
            case 9:
                if (KeyState.wasPressed(64))
                    System.out.println("hero press this key not act!");
                else if (KeyState.wasPressed(16384)) {
                    System.out.println("hero press this key not act!");
                } else if (KeyState.isHeld(1)) {
                    if (2 != getDirectionIndex()) {
                        pendingAction = 2;
                        pendingTarget = 2;
                        actionTimer = 5;
                    } else
                        actionTimer = 0;
                } else if (KeyState.isHeld(2)) {
                    if (3 != getDirectionIndex()) {
                        pendingAction = 2;
                        pendingTarget = 3;
                        actionTimer = 5;
                    } else
                        actionTimer = 0;
                } else if (KeyState.isHeld(4)) {
                    if (0 != getDirectionIndex()) {
                        pendingAction = 2;
                        pendingTarget = 0;
                        actionTimer = 5;
                    } else
                        actionTimer = 0;
                } else if (KeyState.isHeld(8)) {
                    if (1 != getDirectionIndex()) {
                        pendingAction = 2;
                        pendingTarget = 1;
                        actionTimer = 5;
                    } else
                        actionTimer = 0;
                }
                break;
            default:
                break;
        }

        // Key 16 cycles Game.overlayMode 0 → 1 → 2 → 3 → 0. The four modes give both flags off,
        // only secondary on, both on, and only primary on.
        if (KeyState.wasPressed(16)) {
            Game.overlayMode++;
            if (Game.overlayMode > 3)
                Game.overlayMode = 0;
            switch (Game.overlayMode) {
                case 0:
                    Game.primaryOverlay = false;
                    Game.secondaryOverlay = false;
                    break;
                case 1:
                    Game.primaryOverlay = false;
                    Game.secondaryOverlay = true;
                    break;
                case 2:
                    Game.primaryOverlay = true;
                    Game.secondaryOverlay = true;
                    break;
                case 3:
                    Game.primaryOverlay = true;
                    Game.secondaryOverlay = false;
            }
        }
    }

    /**
     * Adds the other actor's stats[10] as experience, doubled while doubleExp is set (30 becomes
     * 60), and then processes any level-ups.
     */
    public final void gainExpFrom(Actor other) {
        int i = other.stats[10];
        if (doubleExp)
            i <<= 1;
        stats[10] += i;
        checkLevelUp();
    }

    /**
     * Writes a fixed order that load mirrors: state, stats, tickCount, bagCapacity, all 127 bag
     * slots, the equipped bag indices, appearance, effect timers and drug ids, the status triples,
     * and the transformed flag.
     */
    public void save(DataOutputStream stream) throws Exception {
        GameUtils.writeShorts(state, stream);
        GameUtils.writeInts(stats, stream);

        stream.writeInt(tickCount);
        stream.writeShort(bagCapacity);
        // Each slot is written as a tag (0 empty, 1 drug, 2 equipment); an item then adds the id
        // needed to recreate it, followed by its own data.
        for (int i = 0; i < bagSlots.length; i++) {
            Object item = bagSlots[i];
            if (item != null) {
                if (item instanceof Consumable) {
                    stream.writeByte(1);
                    stream.writeShort(((Consumable) item).getId());
                    ((Consumable) item).save(stream);
                } else if (item instanceof Equipment) {
                    stream.writeByte(2);
                    stream.writeShort(((Equipment) item).getTypeId());
                    ((Equipment) item).save(stream);
                }
            } else {
                stream.writeByte(0);
            }
        }
        // Equipped items are stored by their bag index (held in bagIndex, see addToBag), so on
        // load they point at the same objects as the bag rather than at copies.
        for (int i = 0; i < equippedItems.length; i++) {
            if (equippedItems[i] != null) {
                stream.writeShort(equippedItems[i].bagIndex);
            } else {
                stream.writeShort(-1);
            }
        }
        // A marker byte, 1 or -1, records whether appearance follows.
        if (appearance != null) {
            stream.writeByte(1);
            GameUtils.writeShorts(appearance, stream);
        } else {
            stream.writeByte(-1);
        }

        GameUtils.writeInts(effectTimers, stream);
        // Timed-effect drugs are stored by id only, so load recreates them as new objects separate
        // from those in the bag.
        for (int i = 0; i < effectItems.length; i++) {
            if (effectItems[i] != null) {
                stream.writeShort(effectItems[i].getId());
            } else {
                stream.writeShort(-1);
            }
        }
        for (int i = 0; i < statusActive.length; i++) {
            stream.writeBoolean(statusActive[i]);
            stream.writeInt(statusTimer[i]);
            stream.writeShort(statusSaved[i]);
        }
        stream.writeBoolean(transformed);
    }

    /**
     * Reads back the layout save writes. The bag is read before the equipped items because they
     * are resolved from it by index.
     */
    public void load(DataInputStream stream) throws Exception {
        state = GameUtils.readShorts(stream);
        stats = GameUtils.readInts(stream);

        tickCount = stream.readInt();
        bagCapacity = stream.readShort();
        for (int i = 0; i < bagSlots.length; i++) {
            switch (stream.readByte()) {
                case 0:
                    bagSlots[i] = null;
                    break;
                case 1:
                    Consumable drug = Consumable.create(stream.readShort());
                    drug.load(stream);
                    bagSlots[i] = drug;
                    break;
                case 2:
                    short id = stream.readShort();
                    Equipment equip = Equipment.produce(id);
                    equip.load(stream);
                    bagSlots[i] = equip;
                    break;
            }
        }
        for (int i = 0; i < equippedItems.length; i++) {
            short readShort;
            if ((readShort = stream.readShort()) >= 0) {
                equippedItems[i] = (Equipment) bagSlots[readShort];
            } else {
                equippedItems[i] = null;
            }
        }
        // When the marker is -1, the current appearance is kept.
        if (stream.readByte() >= 0) {
            appearance = GameUtils.readShorts(stream);
        }

        // Drops the current effect drugs before the timers and ids are replaced.
        clearEffectTimers();
        effectTimers = GameUtils.readInts(stream);
        for (int i = 0; i < effectItems.length; i++) {
            short readShort;
            if ((readShort = stream.readShort()) >= 0) {
                effectItems[i] = Consumable.create(readShort);
            } else {
                effectItems[i] = null;
            }
        }
        for (int i = 0; i < statusActive.length; i++) {
            statusActive[i] = stream.readBoolean();
            statusTimer[i] = stream.readInt();
            statusSaved[i] = stream.readShort();
        }
        transformed = stream.readBoolean();
    }

    private void resetSlotCooldowns() {
        for (int i = 0; i < slotCooldowns.length; i++) {
            slotCooldowns[i] = -1;
        }
    }

    /**
     * Returns true in states 0, 1, 3, 4 and 9, and false in every other state.
     */
    public boolean isIdleState() {
        switch (state[3]) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 9:
                return true;
        }
        return false;
    }

    /**
     * While dir is 2, 3 or 4 (set by stateIdle for requests 7, 5 and 6), the attack gains
     * GameTables.getStatValue(dir − 2, 0). Skills 0 and 1 therefore use row 0, skill 2 row 1 and
     * skill 3 row 2.
     */
    public int getAttackPower() {
        if (dir != 2 && dir != 3 && dir != 4) {
            return stats[8];
        }
        return stats[8] + GameTables.getStatValue((byte) (dir - 2), (byte) 0);
    }

    /**
     * Empties every effect slot without running the drugs' use().
     */
    public static void clearEffectTimers() {
        for (int i = 0; i < effectTimers.length; i++) {
            clearEffect(i);
        }
    }

    /**
     * Resets a single slot; negative indices are ignored.
     */
    public static void clearEffect(int i) {
        if (i >= 0) {
            if (i <= effectTimers.length) {
                effectTimers[i] = 0;
                effectItems[i] = null;
                return;
            }
        }
    }

    /**
     * Returns the first slot whose timer is 0 or less, or -1 when all five are running.
     */
    public static int findFreeEffectSlot() {
        for (int i = 0; i < effectTimers.length; i++) {
            if (effectTimers[i] <= 0)
                return i;
        }
        return -1;
    }

    /**
     * Overwrites the slot without checks; callers pick the slot with findFreeEffectSlot.
     */
    public static void setEffect(int slot, Consumable drug, int time) {
        effectTimers[slot] = time;
        effectItems[slot] = drug;
    }

    /**
     * Counts each running timer down by one. The call that brings a timer to 0 runs that drug's
     * use() once and frees the slot.
     */
    public static void tickEffects() {
        for (int i = 0; i < effectTimers.length; i++) {
            if (effectTimers[i] > 0) {
                effectTimers[i]--;
                if (effectTimers[i] == 0) {
                    effectItems[i].use();
                    effectItems[i] = null;
                }
            }
        }
    }

    /**
     * Returns 0 when the item is stored or stacked, 1 when no slot below bagCapacity is free, and
     * -1 for null.
     */
    public byte addToBag(Object item) {
        if (item == null)
            return -1;
        // Drugs of the same kind stack onto the existing entry
        if (item instanceof Consumable) {
            Consumable existing = findDrugByType(((Consumable) item).getId());
            // A target (bag index) of -1 means the drug was taken out of the bag, so it is not used
            // as a stack target and the new item takes a fresh slot.
            if (existing != null && existing.target > -1) {
                ((Consumable) bagSlots[existing.target]).count += ((Consumable) item).count;
                return 0;
            }
        }
        // The first free slot wins, so items fill the bag from index 0 upward.
        for (int index = 0; index < bagCapacity; index++) {
            if (bagSlots[index] == null) {
                bagSlots[index] = item;
                // Every item remembers its own slot: consumables in target, equipment in
                // bagIndex. Other code uses these to find the slot again, for example
                // unequipItem and save.
                if (item instanceof Consumable)
                    ((Consumable) item).target = (short) index;
                else if (item instanceof Equipment)
                    ((Equipment) item).bagIndex = (short) index;
                return 0;
            }
        }
        return 1;
    }

    /**
     * For a drug, target becomes -1 so addToBag no longer stacks onto it, and any quick slot bound
     * to it is emptied in quickSlotIds.
     */
    public static void removeFromBag(int slot) {
        if (bagSlots[slot] instanceof Consumable) {
            ((Consumable) bagSlots[slot]).target = -1;
            if (((Consumable) bagSlots[slot]).slot != -1) {
                quickSlotIds[((Consumable) bagSlots[slot]).slot] = -1;
            }
        }
        bagSlots[slot] = null;
    }

    /**
     * Empties all 127 slots without touching targets, quick slots or equipment.
     */
    public static void clearBag() {
        for (int i = 0; i < bagSlots.length; i++) {
            bagSlots[i] = null;
        }
    }

    /**
     * Returns null for a negative slot or a slot above bagCapacity.
     */
    public static Object getBagItem(int slot) {
        if (slot >= 0) {
            if (slot <= bagCapacity)
                return bagSlots[slot];
        }
        return null;
    }

    /**
     * Marks all six slots empty (-1) and drops their drugs.
     */
    public static void clearQuickSlots() {
        for (int i = 0; i < quickSlotIds.length; i++) {
            quickSlotIds[i] = -1;
            quickSlotItems[i] = null;
            quickSlotFlags[i] = -1;
        }
    }

    /**
     * Drugs are saved by their bag index (target), so loadQuickSlots needs the bag loaded first.
     */
    public static void saveQuickSlots(DataOutputStream stream) throws Exception {
        GameUtils.writeInts(quickSlotIds, stream);
        GameUtils.writeInts(quickSlotFlags, stream);
        for (int i = 0; i < quickSlotItems.length; i++) {
            if (quickSlotItems[i] != null) {
                stream.writeShort(quickSlotItems[i].target);
            } else {
                stream.writeShort(-1);
            }
        }
    }

    /**
     * Each saved index is resolved only when that bag slot holds a drug; other entries stay null
     * from clearQuickSlots.
     */
    public static void loadQuickSlots(DataInputStream stream) throws Exception {
        clearQuickSlots();
        quickSlotIds = GameUtils.readInts(stream);
        quickSlotFlags = GameUtils.readInts(stream);
        for (int i = 0; i < Player2.quickSlotItems.length; i++) {
            short readShort;
            if ((readShort = stream.readShort()) >= 0) {
                if (bagSlots[readShort] instanceof Consumable) {
                    Consumable[] items = Player2.quickSlotItems;
                    items[i] = (Consumable) bagSlots[readShort];
                }
            }
        }
    }

    /**
     * Checks the six keys. Slots 0–3 use their drug immediately, while slots 4 and 5 only report
     * their skill id. If both skill keys are pressed, slot 5's id is returned; -1 means no skill
     * key was pressed.
     */
    public int handleQuickSlotKeys() {
        int result = -1;
        for (int index = 0; index < keyMasks.length; index++) {
            if (KeyState.wasPressed(keyMasks[index])) {
                switch (index) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (quickSlotIds[index] != -1) {
                            useDrug(quickSlotIds[index]);
                        }
                        break;
                    case 4:
                    case 5:
                        result = quickSlotIds[index];
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy, so changing it does not change the bar.
     */
    public int[] getQuickSlotIds() {
        int[] ids = new int[quickSlotIds.length];
        System.arraycopy(quickSlotIds, 0, ids, 0, ids.length);
        return ids;
    }

    /**
     * Rebuilds every quick-slot binding from ids. Each drug in the bag gets target reset to its
     * own slot and its binding cleared, and every flags row loses its mark. Slots 0–3 then bind to
     * the drugs at their bag indices, and slots 4–5 mark their flags rows with 1. Only the first
     * six ids are copied.
     */
    public void setQuickSlotIds(int[] ids) {
        System.arraycopy(ids, 0, quickSlotIds, 0, quickSlotIds.length);

        for (int i = 0; i < bagSlots.length; i++) {
            if (bagSlots[i] != null &&
                    bagSlots[i] instanceof Consumable) {
                ((Consumable) bagSlots[i]).target = ((short) i);
                ((Consumable) bagSlots[i]).slot = -1;
            }
        }

        int i;
        for (i = 0; i < GameTables.flags.length; i++) {
            GameTables.flags[i][2] = -1;
        }

        for (i = 0; i <= 3; i++) {
            if (quickSlotIds[i] != -1) {
                Consumable drug = (Consumable) bagSlots[quickSlotIds[i]];
                if (drug != null) {
                    quickSlotItems[i] = drug;
                    drug.slot = ((byte) i);
                }
            }
        }

        for (i = 4; i <= 5; i++) {
            if (quickSlotIds[i] != -1)
                GameTables.flags[quickSlotIds[i]][2] = 1;
        }
    }

    /**
     * Draws slots 0–3 with their drugs and slots 4–5 with skill icons 2500 + id. A bound drug
     * whose count has run out, or that has left the bag (target < 0), is unbound instead of drawn.
     */
    public static void drawQuickSlots(Graphics graphics) {
        for (int i = 0; i <= 3; i++) {
            graphics.setColor(592136);
            graphics.fillRect(quickSlotLayout[i][0], quickSlotLayout[i][1], 20, 20);
            graphics.setColor(11645609);
            graphics.drawRect(quickSlotLayout[i][0], quickSlotLayout[i][1], 20, 20);
            if (quickSlotIds[i] != -1) {
                Consumable drug = quickSlotItems[i];
                if (drug.count <= 0 || drug.target < 0) {
                    quickSlotIds[i] = -1;
                    quickSlotItems[i] = null;
                } else {
                    drug.draw(graphics, quickSlotLayout[i], true, false);
                }
            }
        }

        for (int i = 4; i <= 5; i++) {
            graphics.setColor(592136);
            graphics.fillRect(quickSlotLayout[i][0], quickSlotLayout[i][1], 20, 20);
            graphics.setColor(11645609);
            graphics.drawRect(quickSlotLayout[i][0], quickSlotLayout[i][1], 20, 20);

            if (quickSlotIds[i] != -1)
                SpriteRenderer.drawIcon(graphics, 2500 + quickSlotIds[i], quickSlotLayout[i]);
        }
    }

    /**
     * A String shows its text over the player (a pickup, a full bag). Otherwise the item goes into
     * synthesis slot (0 equipment, 1 血晶石, 2 精炼之血): 0 placed, 1 no more room, 3 wrong item.
     */
    public int handleEvent(int slot, Object item) {
        if (item instanceof String) {
            addDamageText(0, (String) item);
            return 0;
        }
        switch (slot) {
            case 0:
                if (item instanceof Equipment) {
                    synthEquipment = (Equipment) item;
                    return 0;
                }
                break;
            case 1:
                if (item instanceof Consumable && ((Consumable) item).getId() == 7) {
                    synthStone = (Consumable) item;
                    return 0;
                }
                break;
            case 2:
                if (item instanceof Consumable && ((Consumable) item).getId() == 8) {
                    // At most nine, and no more than the stack holds.
                    if (synthBloods.size() >= 9 || synthBloods.size() >= ((Consumable) item).count)
                        return 1;
                    // The same stack object may be added several times, and each entry later costs
                    // one unit. Example: a stack of 3 is accepted three times, and the fourth
                    // attempt returns 1.
                    synthBloods.addElement(item);
                    return 0;
                }
                break;
        }
        return 3;
    }

    /**
     * Base chance by grade: 0 → 50, 1 → 40, 2 → 30, 3 → 20, 4 → 10, any other grade 0. Each 精炼之血
     * entry adds 10, and the total is capped at 100. Example: grade 2 with 4 entries gives 70, and
     * grade 4 with 9 entries gives 100.
     */
    public int getCritRate(int i) {
        int base = 0;
        switch (i) {
            case 0:
                base = 50;
                break;
            case 1:
                base = 40;
                break;
            case 2:
                base = 30;
                break;
            case 3:
                base = 20;
                break;
            case 4:
                base = 10;
                break;
        }
        int total = synthBloods.size() * 10 + base;
        if (total > 100)
            total = 100;
        return total;
    }

    /** Leaving the smith: empties the synthesis slots (the equipment, 血晶石 and 精炼之血). */
    public static void clearSynthesis() {
        synthEquipment = null;
        synthStone = null;
        synthBloods.removeAllElements();
    }

    /**
     * Runs the synthesis: succeeds with getCritRate's chance for the equipment's grade, which then
     * rises by one (S is the last). The 血晶石 and the 精炼之血 are used up either way. Returns 0 on
     * success and 3 on failure.
     */
    public int getTargetType() {
        int grade = synthEquipment.getAttribute(26);
        boolean success = grade < GameTables.gradeNames.length - 1 && GameUtils.randomPercent(getCritRate(grade));
        synthStone.count--;
        if (synthStone.count <= 0)
            removeFromBag(synthStone.target);
        // Each entry takes one unit from its stack, and a stack that reaches 0 is removed from the
        // bag.
        for (int i = 0; i < synthBloods.size(); i++) {
            Consumable blood = (Consumable) synthBloods.elementAt(i);
            blood.count--;
            if (blood.count == 0)
                removeFromBag(blood.target);
        }
        synthStone = null;
        synthBloods.removeAllElements();
        if (success)
            synthEquipment.setAttribute(26, grade + 1);
        return success ? 0 : 3;
    }

    public void onHide() {
    }

    /**
     * mode = 1 uses columns 0/1 of the row and mode = 2 uses columns 2/3. Any other value writes 0
     * to both.
     */
    public void applyPreset(int row, int mode) {
        int first = 0;
        int second = 0;
        if (mode == 1) {
            first = statBonusTable[row][0];
            second = statBonusTable[row][1];
        } else if (mode == 2) {
            first = statBonusTable[row][2];
            second = statBonusTable[row][3];
        }
        state[6] = ((short) first);
        stats[36] = second;
        setState((short) 0);
    }

    /**
     * Row 0, columns 2/3 write state[6] = 2 and stats[36] = 0; unequipItem writes the same
     * state[6] value.
     */
    public void endTransform() {
        transformed = false;
        applyPreset(0, 2);
    }

    /**
     * Row 0, columns 0/1 write state[6] = 3 and stats[36] = 1.
     */
    public void startTransform() {
        transformed = true;
        applyPreset(0, 1);
    }

    static {
        quickSlotIds = new int[6];
        quickSlotItems = new Consumable[6];
        quickSlotFlags = new int[6];
        quickSlotLayout = new short[6][5];
        // Slots 0–3 sit 22 pixels apart starting at x = 1 (1, 23, 45, 67), and slots 4–5 sit at x
        // = 196 and 218. All slots use y = 299 and 20 × 20 boxes.
        for (int i = 0; i < 4; i++) {
            quickSlotLayout[i][0] = ((short) (1 + i * 22));
            quickSlotLayout[i][1] = 299;
            quickSlotLayout[i][2] = 20;
            quickSlotLayout[i][3] = 20;
        }
        for (int i = 4; i <= 5; i++) {
            quickSlotLayout[i][0] = ((short) (196 + (i - 4) * 22));
            quickSlotLayout[i][1] = 299;
            quickSlotLayout[i][2] = 20;
            quickSlotLayout[i][3] = 20;
        }
        synthBloods = new Vector();
        statBonusTable = new int[][]{
                new int[]{3, 1, 2, 0},
                new int[]{1, 2, 3, 3}};
    }
}
