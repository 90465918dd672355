import javax.microedition.lcdui.Graphics;

/**
 * The UI's layout table, keyed by (panel, element), with short[]{x, y, w, h} on the 240x320
 * screen, and the drawing of its elements, boxes, texts and icons.
 */
public final class SpriteRenderer {
	/**
	 * [panel][element] = {x, y, w, h, frame}: frame is Notifier's packed UI frame (id << 16 | state
	 * << 8 | frame) that drawElement draws centred in the rect, or -1 for none.
	 */
	private static final short[][][] layout = new short[24][][];

	static {
		// 16: 主菜单与游戏中的状态栏 (2 状态栏图, 3 小地图, 4 生命, 5 魔法, 6 经验)
		layout[16] = new short[][] { null, null, { 0, 0, 240, 28, 0 }, { 178, 30, 60, 60, -1 }, { 40, 4, 80, 5, -1 },
				{ 40, 13, 80, 5, -1 }, { 40, 22, 80, 3, -1 } };
	}

	private SpriteRenderer() {
	}

	public static short[] getRect(short panel, short element) {
		return layout[panel][element];
	}

	public static short[] getBounds(int panel, int element) {
		return layout[panel][element];
	}

	/** 在元素的区域中央画出它的界面图 */
	public static void drawElement(Graphics g, int panel, int element) {
		short[] r = getBounds(panel, element);
		if (r[4] >= 0) {
			Notifier.drawFrame(g, r[4], r[0] + (r[2] >> 1), r[1] + (r[3] >> 1));
		}
	}

	public static void drawBox(Graphics g, int panel, int element, int fill, int border, int unused, Object extra) {
		short[] r = getBounds(panel, element);
		if (fill != -1) {
			Notifier.fillRectColor(g, r[0], r[1], r[2], r[3], fill);
		}
		if (border != -1) {
			Notifier.drawBoxA(g, r[0], r[1], r[2], r[3], border);
		}
	}

	public static void drawText(Graphics g, String text, short[] rect, int mode) {
	}

	public static void drawIcon(Graphics g, int id, int x, int y) {
	}

	public static void drawIcon(Graphics g, int id, short[] rect) {
		drawIcon(g, id, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
	}

	public static void drawAnimIn(Graphics g, int packed, short[] rect) {
	}

	public static void unloadPanel(int panel, int n) {
	}
}
