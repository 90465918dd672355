/**
 * Consumable items, one row per id: stats[id] holds 14 columns (0 kind, 1 price, 2 attack+, 3
 * defence+, 4 HP+, 5 MP+, 6 exp+, 7 skill id or -1, 8 seconds, 9 count on creation, 10 icon, 11 0 =
 * sellable, 12 buy stack mode, 13 pack id or -1). Kinds: 0 stat potion, 1 invincibility, 2 lottery
 * ticket, 4 血晶石, 5 key (column 2: its unlock chance), 6 精炼之血, 7 bag +6, 8 antidote.
 */
public final class ItemData {
	/**
	 * One row per consumable id, parallel to names and descriptions. Row 10 teaches skill 0
	 * through column 7. Row 11 opens pack 0 of GameTables.recipeData and is the only row with
	 * column 11 set, so it is the only one not sellable.
	 */
	public static final short[][] stats = {
		// 0 金创药, 1 回气丹, 2 大力丸, 3 金刚符, 4 解毒丹, 5 彩票, 6 钥匙
		{ 0, 20, 0, 0, 50, 0, 0, -1, 0, 1, 0, 0, 0, -1 },
		{ 0, 20, 0, 0, 0, 30, 0, -1, 0, 1, 1, 0, 0, -1 },
		{ 0, 60, 10, 0, 0, 0, 0, -1, 20, 1, 2, 0, 0, -1 },
		{ 1, 100, 0, 0, 0, 0, 0, -1, 10, 1, 3, 0, 0, -1 },
		{ 8, 15, 0, 0, 0, 0, 0, -1, 0, 1, 4, 0, 0, -1 },
		{ 2, 10, 0, 0, 0, 0, 0, -1, 0, 1, 5, 0, 0, -1 },
		{ 5, 50, 80, 0, 0, 0, 0, -1, 0, 1, 6, 0, 0, -1 },
		// 7 血晶石, 8 精炼之血, 9 行囊, 10 旋风斩秘籍, 11 药品礼包
		{ 4, 80, 0, 0, 0, 0, 0, -1, 0, 1, 7, 0, 0, -1 },
		{ 6, 40, 0, 0, 0, 0, 0, -1, 0, 1, 8, 0, 0, -1 },
		{ 7, 200, 0, 0, 0, 0, 0, -1, 0, 1, 9, 0, 1, -1 },
		{ 0, 300, 0, 0, 0, 0, 0, 0, 0, 1, 10, 0, 1, -1 },
		{ 0, 150, 0, 0, 0, 0, 0, -1, 0, 1, 11, 1, 1, 0 } };

	/**
	 * Indexed by consumable id in stats row order.
	 */
	public static final String[] names = { "金创药", "回气丹", "大力丸", "金刚符", "解毒丹", "彩票", "钥匙", "血晶石", "精炼之血", "行囊",
			"旋风斩秘籍", "药品礼包" };

	public static final String[] descriptions = { "恢复生命", "恢复魔法", "一时力大无穷", "一时刀枪不入", "解除中毒", "刮开看看, 也许有奖",
			"能开箱子的锁", "铁匠合成装备所用", "每一滴都能提高合成的成功率", "包裹多出六格", "学会或提升旋风斩", "五瓶金创药和五瓶回气丹" };

	/** 技能书所学技能的名称 */
	public static final String[][] skills = { { "旋风斩" } };

	/** 时效结束时收回的属性: 列号到 Player2.stats 的下标, -1 无 */
	public static final short[] statTargets = { -1, -1, 8, 9, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	private ItemData() {
	}
}
