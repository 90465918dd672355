/**
 * Consumable items, one row per id: stats[id] holds 14 columns (0 kind, 1 price, 2 attack+, 3
 * defence+, 4 HP+, 5 MP+, 6 exp+, 7 skill id or -1, 8 seconds, 9 count on creation, 10 icon, 11 0 =
 * sellable, 12 buy stack mode, 13 pack id or -1).
 */
public final class ItemData {
	public static final short[][] stats = {};

	public static final String[] names = {};

	public static final String[] descriptions = {};

	/** 技能书所学技能的名称 */
	public static final String[][] skills = {};

	/** 时效结束时收回的属性: 列号到 Player2.stats 的下标, -1 无 */
	public static final short[] statTargets = { -1, -1, 8, 9, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	private ItemData() {
	}
}
