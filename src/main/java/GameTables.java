/**
 * Equipment templates, packs, skills and the lookups the menus and the player use.
 */
public final class GameTables {
	/** 装备模板, 27 列, -32768 为无 */
	public static final short[][] itemData = {};

	/** 装备列到 Player2.stats 的下标, -1 无 */
	public static final short[] slotMap = new short[27];

	public static final String[] weaponNames = {};

	public static final String[] itemDescriptions = {};

	public static final String[] attributeLabels = new String[27];

	public static final String[] gradeNames = {};

	public static final int[] gradeColors = {};

	public static final String[] slotNames = new String[5];

	/** 每种装备位置的默认外观 */
	public static final short[][] rankTable = new short[6][];

	/** 装备礼包: [包][k] = {模板, 数量} */
	public static final short[][][] levelCosts = {};

	/** 药品礼包: [包][k] = {药品, 数量} */
	public static final short[][][] recipeData = {};

	/** 药品列到 Player2.stats 的下标 */
	public static final short[] categories = new short[14];

	/** {强度, 秒数} 按等级 */
	public static final short[][][] effectValues = new short[6][4][2];

	public static final short[][][] skillTable = new short[3][4][2];

	/** [技能][2]: 已绑定快捷键 */
	public static final int[][] flags = {};

	public static final String[][] comboNames = {};

	private GameTables() {
	}

	public static Equipment getItem(int id) {
		return Equipment.produce(id);
	}

	public static Consumable getGear(int id) {
		return Consumable.create(id);
	}

	public static Equipment[] getItemSet(int kind) {
		return new Equipment[0];
	}

	public static Consumable[] getGearSet(int kind) {
		return new Consumable[0];
	}

	public static boolean isActivated(byte skill) {
		return false;
	}

	public static int getLevel(byte skill) {
		return 0;
	}

	public static String describeItem(byte skill) {
		return "";
	}

	public static int getValue(byte skill) {
		return 0;
	}

	public static int getStatValue(byte skill, byte column) {
		return 0;
	}

	public static void applyEffect(byte skill) {
	}
}
