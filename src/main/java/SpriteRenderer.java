import javax.microedition.lcdui.Graphics;

/**
 * The UI's layout table, keyed by (panel, element), with short[]{x, y, w, h} on the 240x320
 * screen, and the drawing of its elements, boxes, texts and icons.
 */
public final class SpriteRenderer {
	/** [panel][element] = {x, y, w, h} */
	private static final short[][][] layout = new short[24][][];

	private SpriteRenderer() {
	}

	public static short[] getRect(short panel, short element) {
		return layout[panel][element];
	}

	public static short[] getBounds(int panel, int element) {
		return layout[panel][element];
	}

	public static void drawElement(Graphics g, int panel, int element) {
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
