/**
 * Equipment templates, packs, skills and the lookups the menus and the player use.
 */
public final class GameTables {
	/**
	 * Marks an itemData column the template does not have. It equals Short.MIN_VALUE, so it can
	 * never be a real stat value.
	 */
	private static final short N = -32768;

	/**
	 * 装备模板, 27 列 (-32768 为无): 0 位置 (0 武器, 1 衣服, 2 头盔, 3 鞋子, 4 饰品, 5 坐骑), 1 攻击, 2 防御, 3 价格,
	 * 4 等级, 5 速度, 6 生命, 7 魔法, 8 致命, 10..12 抗性, 13..15 冰/毒/晕等级, 16..18 它们的几率, 20 图标,
	 * 23 礼包, 26 品级.
	 */
	public static final short[][] itemData = {
		// 0 木剑, 1 寒铁剑 (冰), 2 毒匕首 (毒)
		{ 0, 5, N, 50, 1, N, N, N, 5, N, N, N, N, N, N, N, N, N, N, N, 0, N, N, -1, N, N, 0 },
		{ 0, 12, N, 200, 3, N, N, N, 8, N, N, N, N, 1, N, N, 30, N, N, N, 1, N, N, -1, N, N, 0 },
		{ 0, 8, N, 150, 2, N, N, N, 5, N, N, N, N, N, 1, N, N, 30, N, N, 2, N, N, -1, N, N, 0 },
		// 3 布衣, 4 皮甲, 5 头巾, 6 布鞋, 7 玉佩
		{ 1, N, 5, 40, 1, N, N, N, N, N, N, N, N, N, N, N, N, N, N, N, 3, N, N, -1, N, N, 0 },
		{ 1, N, 10, 150, 3, N, N, N, N, N, 1, N, N, N, N, N, N, N, N, N, 4, N, N, -1, N, N, 0 },
		{ 2, N, 2, 40, 1, N, 20, N, N, N, N, N, N, N, N, N, N, N, N, N, 5, N, N, -1, N, N, 0 },
		{ 3, N, 1, 40, 1, 1, N, N, N, N, N, N, N, N, N, N, N, N, N, N, 6, N, N, -1, N, N, 0 },
		{ 4, N, N, 120, 2, N, N, 20, N, N, N, N, N, N, N, N, N, N, N, N, 7, N, N, -1, N, N, 0 },
		// 8 白马 (坐骑), 9 新手礼包
		{ 5, N, N, 500, 1, 2, 30, N, N, N, N, N, N, N, N, N, N, N, N, N, 8, N, N, -1, N, N, 0 },
		{ 0, N, N, 100, 1, N, N, N, N, N, N, N, N, N, N, N, N, N, N, N, 9, N, N, 0, N, N, 0 } };

	/** 装备列到 Player2.stats 的下标, -1 无 */
	public static final short[] slotMap = { -1, 8, 9, -1, -1, 2, 5, 7, 33, -1, 15, 16, 17, 12, 13, 14, 18, 19, 20, -1, -1,
			-1, -1, -1, -1, -1, -1 };

	/**
	 * Indexed by template id in itemData row order. Keep it parallel with itemDescriptions and
	 * with the itemData rows.
	 */
	public static final String[] weaponNames = { "木剑", "寒铁剑", "毒匕首", "布衣", "皮甲", "头巾", "布鞋", "玉佩", "白马", "新手礼包" };

	public static final String[] itemDescriptions = { "练武用的木剑", "击中时可能冻住敌人", "击中时可能让敌人中毒", "粗布衣裳", "结实的皮甲",
			"包头的布巾", "走得快一些", "温润的玉佩", "骑上它可以涉水", "布衣, 头巾和布鞋各一件" };

	/**
	 * Indexed by itemData column. An empty label marks a column with no name of its own.
	 */
	public static final String[] attributeLabels = { "位置", "攻击", "防御", "价格", "等级", "速度", "生命", "魔法", "致命", "", "抗冰",
			"抗毒", "抗晕", "冰", "毒", "晕", "冰几率", "毒几率", "晕几率", "", "", "", "", "", "", "", "品级" };

	/**
	 * Indexed by the grade in itemData column 26. It must stay the same length as gradeColors.
	 */
	public static final String[] gradeNames = { "E", "D", "C", "B", "A", "S" };

	public static final int[] gradeColors = { 0xFFFFFF, 0x3FFC47, 0x40A0FF, 0xC060FF, 0xFFA020, 0xFF4040 };

	/**
	 * Indexed by the position in itemData column 0.
	 */
	public static final String[] slotNames = { "武器", "衣服", "头盔", "鞋子", "饰品", "坐骑" };

	/** 每种装备位置的默认外观 (没有时为 null) */
	public static final short[][] rankTable = new short[6][];

	/** 装备礼包: [包][k] = {模板, 数量} */
	public static final short[][][] levelCosts = { { { 3, 1 }, { 5, 1 }, { 6, 1 } } };

	/** 药品礼包: [包][k] = {药品, 数量} */
	public static final short[][][] recipeData = { { { 0, 5 }, { 1, 5 } } };

	/** 药品列到 Player2.stats 的下标: 2 攻击, 3 防御, 4 生命, 5 魔法, 6 经验, 7 技能书 */
	public static final short[] categories = { -1, -1, 8, 9, 4, 6, 10, 24, -1, -1, -1, -1, -1, -1 };

	/**
	 * {强度, 秒数} 按等级: [0..2] 非玩家攻击者的冰, 毒, 晕; [3..5] 被打者的抗冰, 抗毒, 抗晕 (减去的强度与秒数).
	 */
	public static final short[][][] effectValues = {
		{ { 30, 3 }, { 40, 4 }, { 50, 5 }, { 60, 6 } }, { { 2, 5 }, { 3, 6 }, { 4, 7 }, { 5, 8 } },
		{ { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 } }, { { -10, -1 }, { -15, -2 }, { -20, -2 }, { -25, -3 } },
		{ { -1, -1 }, { -1, -2 }, { -2, -2 }, { -2, -3 } }, { { 0, -1 }, { 0, -1 }, { 0, -2 }, { 0, -2 } } };

	/** 玩家的冰, 毒, 晕 {强度, 秒数} 按装备给的等级 */
	public static final short[][][] skillTable = {
		{ { 30, 3 }, { 40, 4 }, { 50, 5 }, { 60, 6 } }, { { 3, 5 }, { 4, 6 }, { 5, 7 }, { 6, 8 } },
		{ { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 } } };

	/** [技能] = {已学会, 等级, 已绑定快捷键 (1) 或 -1} */
	public static final int[][] flags = { { 0, 0, -1 } };

	/**
	 * Indexed by [skill][level]. Each skill needs as many names as skillData has levels for it, or
	 * describeItem throws.
	 */
	public static final String[][] comboNames = { { "旋风斩 一重", "旋风斩 二重", "旋风斩 三重" } };

	/** [技能][等级] = {攻击加成, 魔法消耗} */
	private static final short[][][] skillData = { { { 15, 8 }, { 25, 10 }, { 40, 12 } } };

	/** 商店的货: 药铺 (0) 与物品页的商店 (13) 的药品, 铁匠铺 (1) 的装备 */
	private static final short[][] gearStock = { { 0, 1, 2, 3, 4, 5, 9, 11 }, { 6, 7, 8, 10 } };
	/**
	 * Template ids in the order the blacksmith lists them. This includes the pack, template 9.
	 */
	private static final short[] itemStock = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	private GameTables() {
	}

	public static Equipment getItem(int id) {
		return Equipment.produce(id);
	}

	public static Consumable getGear(int id) {
		return Consumable.create(id);
	}

	/** 铁匠铺的装备 */
	public static Equipment[] getItemSet(int kind) {
		Equipment[] set = new Equipment[itemStock.length];
		for (int i = 0; i < set.length; i++) {
			set[i] = getItem(itemStock[i]);
		}
		return set;
	}

	/** 药铺的药品 (kind 13: 物品页的商店) */
	public static Consumable[] getGearSet(int kind) {
		// Only kind 13 selects row 1. Every other kind, including unknown ones, gets row 0.
		short[] stock = gearStock[kind == 13 ? 1 : 0];
		Consumable[] set = new Consumable[stock.length];
		for (int i = 0; i < set.length; i++) {
			set[i] = getGear(stock[i]);
		}
		return set;
	}

	/**
	 * skill indexes flags directly. An id outside the table throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean isActivated(byte skill) {
		return flags[skill][0] == 1;
	}

	public static int getLevel(byte skill) {
		return flags[skill][1];
	}

	public static String describeItem(byte skill) {
		// Both lookups use the current level, so the text always matches what getValue and
		// getStatValue return.
		short[] data = skillData[skill][getLevel(skill)];
		return comboNames[skill][getLevel(skill)] + "&攻击加成:" + data[0] + "&消耗魔法:" + data[1] + "&设为快捷键后按键出招";
	}

	/** 技能的魔法消耗 */
	public static int getValue(byte skill) {
		// Column 1 is the magic cost. For example, skill 0 at level 0 costs 8 and at level 2 costs
		// 12.
		return skillData[skill][getLevel(skill)][1];
	}

	/** 技能的攻击加成 (column 0) */
	public static int getStatValue(byte skill, byte column) {
		// column must be 0 (attack bonus) or 1 (magic cost); any other value throws.
		return skillData[skill][getLevel(skill)][column];
	}

	/** 技能书: 学会技能, 已学会则提升一级 */
	public static void applyEffect(byte skill) {
		// The first book teaches the skill at level 0. Later books raise it one level up to the
		// last row of skillData. For skill 0 that is level 2, so a fourth book changes nothing.
		if (!isActivated(skill)) {
			flags[skill][0] = 1;
			flags[skill][1] = 0;
		} else if (flags[skill][1] < skillData[skill].length - 1) {
			flags[skill][1]++;
		}
	}

	/** 新游戏: 技能都未学会, 没有快捷键 */
	public static void resetSkills() {
		// Slot 2 goes back to -1, the value the table uses for a skill with no hotkey.
		for (int i = 0; i < flags.length; i++) {
			flags[i][0] = 0;
			flags[i][1] = 0;
			flags[i][2] = -1;
		}
	}
}
