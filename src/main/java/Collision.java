/**
 * The scene's tile map, in world pixels. Layer 0 is the terrain (0 free, 16 free only for a
 * mounted player, anything else blocked); layer 1 marks the cell each actor stands in (-1 empty).
 */
public final class Collision {
	private static int tileW = 16;
	private static int tileH = 16;
	private static int columns;
	private static int rows;
	private static byte[][] layers = new byte[2][0];

	private Collision() {
	}

	/** 载入场景的地形; 角色层清空 */
	public static void setMap(byte[] terrain, int mapColumns, int tileWidth, int tileHeight) {
		tileW = tileWidth;
		tileH = tileHeight;
		columns = mapColumns;
		rows = terrain.length / mapColumns;
		layers = new byte[2][terrain.length];
		System.arraycopy(terrain, 0, layers[0], 0, terrain.length);
		for (int i = 0; i < terrain.length; i++) {
			layers[1][i] = -1;
		}
	}

	public static int tileWidth() {
		return tileW;
	}

	public static int tileHeight() {
		return tileH;
	}

	public static int getWidth() {
		return columns * tileW;
	}

	public static int getHeight() {
		return rows * tileH;
	}

	public static int getMapWidth() {
		return getWidth();
	}

	public static int getMapHeight() {
		return getHeight();
	}

	private static int cell(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return -1;
		}
		return y / tileH * columns + x / tileW;
	}

	/**
	 * 0 when an actor may stand at (x, y): free terrain with no other actor in the cell. Otherwise
	 * the terrain value (16 is left to the mover: a mounted player may pass it), or 1 for an
	 * occupied cell or a point off the map.
	 */
	public static int getTile(int x, int y) {
		int c = cell(x, y);
		if (c < 0) {
			return 1;
		}
		int t = layers[0][c];
		if (t == 0 && layers[1][c] != -1) {
			return 1;
		}
		return t;
	}

	public static int isBlocked(int x, int y) {
		return getTile(x, y);
	}

	public static int getLayer(byte layer, int x, int y) {
		int c = cell(x, y);
		return c < 0 ? -1 : layers[layer][c];
	}

	public static void setLayer(byte layer, int x, int y, byte v) {
		int c = cell(x, y);
		if (c >= 0) {
			layers[layer][c] = v;
		}
	}
}
