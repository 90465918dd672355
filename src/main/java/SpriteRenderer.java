import javax.microedition.lcdui.Graphics;

/**
 * The UI's layout table, keyed by (panel, element), with short[]{x, y, w, h} on the 240x320
 * screen, and the drawing of its elements, boxes, texts and icons. An element's graphic is
 * Notifier's packed UI frame (1 << 16 | panel << 8 | element), drawn centred in its rect.
 */
public final class SpriteRenderer {
	/** [panel][element] = {x, y, w, h} */
	private static final short[][][] layout = new short[24][][];

	static {
		// 0 属性: 1 边框, 2 人物, 3 称号, 4..12 标签, 13..21 等级, 经验, 生命, 魔法, 攻击, 速度, 防御, 致命, 敏捷
		layout[0] = new short[][] { null, { 4, 4, 232, 292 }, { 12, 30, 70, 80 }, { 12, 114, 70, 16 },
				{ 90, 30, 40, 18 }, { 90, 52, 40, 18 }, { 90, 74, 40, 18 }, { 90, 96, 40, 18 }, { 90, 118, 40, 18 },
				{ 90, 162, 40, 18 }, { 90, 140, 40, 18 }, { 90, 184, 40, 18 }, { 90, 206, 40, 18 },
				{ 134, 30, 96, 18 }, { 134, 52, 96, 18 }, { 134, 74, 96, 18 }, { 134, 96, 96, 18 },
				{ 134, 118, 96, 18 }, { 134, 140, 96, 18 }, { 134, 162, 96, 18 }, { 134, 184, 96, 18 },
				{ 134, 206, 96, 18 }, { 12, 234, 216, 54 }, { 12, 234, 216, 54 } };
		// 1 装备: 1/2 人物, 3..8 生命, 魔法, 攻击, 防御, 速度, 致命, 9..14 它们的升降, 15 列表框, 16 滚动条,
		// 17 列表 (高 55), 18 说明框, 19/20 图, 21 说明, 22..27 标签
		layout[1] = new short[][] { null, { 4, 4, 80, 100 }, { 4, 4, 80, 100 }, { 126, 6, 70, 14 },
				{ 126, 22, 70, 14 }, { 126, 38, 70, 14 }, { 126, 54, 70, 14 }, { 126, 70, 70, 14 },
				{ 126, 86, 70, 14 }, { 198, 6, 38, 14 }, { 198, 22, 38, 14 }, { 198, 38, 38, 14 },
				{ 198, 54, 38, 14 }, { 198, 70, 38, 14 }, { 198, 86, 38, 14 }, { 4, 108, 232, 61 },
				{ 226, 111, 8, 55 }, { 8, 111, 214, 55 }, { 4, 174, 232, 100 }, { 4, 278, 116, 18 },
				{ 120, 278, 116, 18 }, { 8, 178, 224, 92 }, { 88, 6, 36, 14 }, { 88, 22, 36, 14 }, { 88, 38, 36, 14 },
				{ 88, 54, 36, 14 }, { 88, 70, 36, 14 }, { 88, 86, 36, 14 } };
		// 2 技能: 1 边框, 2 列表 (高 85), 3 说明, 4/5 图
		layout[2] = new short[][] { null, { 4, 4, 232, 292 }, { 10, 30, 220, 85 }, { 10, 124, 212, 148 },
				{ 10, 8, 220, 18 }, { 10, 276, 220, 16 } };
		// 3 物品: 2..5 药品, 物品, 装备, 商店, 6..9 图, 10 列表框, 11 列表 (高 65), 12 滚动条, 13 说明框, 14 说明,
		// 15..17 图, 18 金钱
		layout[3] = new short[][] { null, null, { 4, 4, 56, 22 }, { 62, 4, 56, 22 }, { 120, 4, 56, 22 },
				{ 178, 4, 58, 22 }, { 4, 30, 40, 16 }, { 132, 30, 32, 16 }, { 168, 30, 32, 16 }, { 204, 30, 32, 16 },
				{ 4, 50, 232, 72 }, { 8, 53, 214, 65 }, { 226, 53, 8, 65 }, { 4, 126, 232, 150 },
				{ 8, 130, 224, 142 }, { 4, 280, 116, 16 }, { 120, 280, 56, 16 }, { 180, 280, 56, 16 },
				{ 48, 30, 80, 16 } };
		// 5 任务: 1/2 图, 3 列表框, 4 滚动条, 5 列表 (高 160)
		layout[5] = new short[][] { null, { 4, 4, 232, 18 }, { 4, 200, 232, 18 }, { 4, 26, 232, 168 },
				{ 226, 30, 8, 160 }, { 8, 30, 216, 160 } };
		// 6 系统: 1/2 图, 3 返回主菜单, 4 存档, 5 快捷键设置, 6/7 存档位, 8/9 存档说明
		layout[6] = new short[][] { null, { 4, 4, 232, 18 }, { 4, 276, 232, 16 }, { 20, 238, 200, 28 },
				{ 20, 64, 200, 28 }, { 20, 28, 200, 28 }, { 20, 100, 200, 64 }, { 20, 168, 200, 64 },
				{ 24, 104, 192, 56 }, { 24, 172, 192, 56 } };
		// 7 合成: 3/5/4/15 装备, 血晶石, 精炼之血, 合成, 16/18/17 三个格子, 6 数量, 7 "X", 10 品级, 11 成功率,
		// 12..14 分隔线, 1/2/9 图
		layout[7] = new short[][] { null, { 4, 4, 232, 18 }, { 4, 258, 232, 16 }, { 16, 94, 56, 20 },
				{ 164, 94, 64, 20 }, { 92, 94, 56, 20 }, { 196, 118, 32, 16 }, { 176, 118, 18, 16 },
				null, { 4, 278, 232, 16 }, { 20, 118, 48, 16 }, { 40, 150, 160, 24 }, { 10, 142, 220, 1 },
				{ 10, 184, 220, 1 }, { 10, 250, 220, 1 }, { 80, 200, 80, 26 }, { 20, 40, 48, 48 },
				{ 172, 40, 48, 48 }, { 96, 40, 48, 48 } };
		// 8 药铺 与 9 铁匠铺: 1..3 图, 4/5 买入, 卖出, 6 金钱, 7 边框, 8 说明框, 9 列表 (高 108), 10 说明, 11 走马灯,
		// 12 滚动条
		layout[8] = new short[][] { null, { 60, 8, 120, 16 }, { 140, 32, 10, 16 }, { 10, 278, 220, 14 },
				{ 14, 30, 60, 20 }, { 76, 30, 60, 20 }, { 152, 30, 78, 20 }, { 4, 4, 232, 292 },
				{ 10, 168, 220, 90 }, { 10, 56, 212, 108 }, { 14, 172, 212, 82 }, { 10, 260, 220, 14 },
				{ 224, 56, 8, 108 } };
		// Panel 9 shares panel 8's arrays, so changing one rect moves it on both shop screens.
		layout[9] = layout[8];
		// 10 读取记录: 1/2 图, 3 标题, 4/5 存档位, 6/7 存档说明
		layout[10] = new short[][] { null, { 4, 4, 232, 18 }, { 4, 276, 232, 16 }, { 20, 28, 200, 28 },
				{ 20, 64, 200, 90 }, { 20, 160, 200, 90 }, { 27, 71, 192, 80 }, { 27, 167, 192, 80 } };
		// 11 快捷键: 1/2 两个框, 3/4 技能 * #, 5..8 药品 1 3 7 9, 9/10 说明, 11/12 图, 13..18 键名
		layout[11] = new short[][] { null, { 10, 28, 220, 64 }, { 10, 118, 220, 110 }, { 60, 48, 36, 36 },
				{ 144, 48, 36, 36 }, { 60, 138, 36, 36 }, { 144, 138, 36, 36 }, { 60, 184, 36, 36 },
				{ 144, 184, 36, 36 }, { 10, 8, 220, 18 }, { 10, 98, 220, 18 }, { 4, 236, 232, 16 },
				{ 4, 256, 232, 16 }, { 36, 58, 20, 16 }, { 120, 58, 20, 16 }, { 36, 148, 20, 16 },
				{ 120, 148, 20, 16 }, { 36, 194, 20, 16 }, { 120, 194, 20, 16 } };
		// 13 数量: 1 框, 2 名称, 3 金钱, 4 总价, 5 买入/卖出, 6 数量, 7 "个"
		layout[13] = new short[][] { null, { 30, 96, 180, 120 }, { 34, 100, 172, 20 }, { 100, 176, 90, 16 },
				{ 34, 152, 172, 20 }, { 34, 126, 60, 20 }, { 100, 126, 40, 20 }, { 144, 126, 30, 20 } };
		// 14 装备详情: 1 框, 2 名称, 3 说明, 4 总价, 5 金钱
		layout[14] = new short[][] { null, { 20, 40, 200, 230 }, { 24, 44, 192, 20 }, { 24, 68, 192, 140 },
				{ 24, 214, 192, 18 }, { 100, 236, 90, 16 } };
		// 15/18 对话: 2 名字, 4/5 话; 19/20 旁白
		layout[15] = new short[][] { null, null, { 4, 196, 80, 24 }, null, { 4, 220, 232, 76 } };
		// Same layout as panel 15 but with the name box on the right, and the speech uses element
		// 5 instead of 4.
		layout[18] = new short[][] { null, null, { 156, 196, 80, 24 }, null, null, { 4, 220, 232, 76 } };
		// Narration box at the bottom of the screen. Panel 20 puts the same box at the top.
		layout[19] = new short[][] { null, { 4, 220, 232, 76 } };
		layout[20] = new short[][] { null, { 4, 4, 232, 76 } };
		// 16: 1 主菜单, 2 状态栏, 3 小地图, 4 生命, 5 魔法, 6 经验, 7..12 页名, 13..18 六页
		layout[16] = new short[][] { null, { 30, 80, 180, 136 }, { 0, 0, 240, 28 }, { 178, 30, 60, 60 },
				{ 40, 4, 80, 5 }, { 40, 13, 80, 5 }, { 40, 22, 80, 3 }, { 60, 188, 120, 18 }, { 60, 188, 120, 18 },
				{ 60, 188, 120, 18 }, { 60, 188, 120, 18 }, { 60, 188, 120, 18 }, { 60, 188, 120, 18 },
				{ 44, 90, 44, 40 }, { 98, 90, 44, 40 }, { 152, 90, 44, 40 }, { 44, 138, 44, 40 },
				{ 98, 138, 44, 40 }, { 152, 138, 44, 40 } };
		// 17 合成中: 1 框, 2 进度条
		layout[17] = new short[][] { null, { 30, 126, 180, 56 }, { 45, 160, 150, 8 } };
		// 21 底栏
		layout[21] = new short[][] { null, { 0, 300, 240, 20 } };
		// 23 使用物品: 1 框, 2..5 图, 6 称号, 7 生命条, 8 生命, 9 魔法的升降, 10 生命的升降, 11 魔法, 12 魔法条
		layout[23] = new short[][] { null, { 30, 88, 180, 130 }, { 36, 118, 30, 12 }, { 36, 158, 30, 12 },
				{ 36, 198, 40, 14 }, { 164, 198, 40, 14 }, { 40, 94, 160, 16 }, { 70, 118, 100, 8 },
				{ 70, 128, 100, 16 }, { 172, 154, 36, 16 }, { 172, 114, 36, 16 }, { 70, 168, 100, 16 },
				{ 70, 158, 100, 8 } };
	}

	private SpriteRenderer() {
	}

	/**
	 * Returns the table's own array, so writing to it moves the element for every later caller.
	 * Element 0 and any unlisted element are null.
	 */
	public static short[] getRect(short panel, short element) {
		return layout[panel][element];
	}

	/**
	 * Same lookup as getRect, taking int indices.
	 */
	public static short[] getBounds(int panel, int element) {
		return layout[panel][element];
	}

	/** 在元素的区域中央画出它的界面图 */
	public static void drawElement(Graphics g, int panel, int element) {
		// Panel and element must stay below 256 or they overlap in the packed id. For example,
		// panel 3 element 11 packs to 0x1030B = 66315.
		drawAnimIn(g, 1 << 16 | panel << 8 | element, getBounds(panel, element));
	}

	/** 填充并描边元素的区域, 颜色为 -1 时跳过 */
	public static void drawBox(Graphics g, int panel, int element, int fill, int border, int unused, Object extra) {
		// A null rect, such as element 0, throws before anything is drawn.
		short[] r = getBounds(panel, element);
		if (fill != -1) {
			GameUtils.fillColorRect(g, r[0], r[1], r[2], r[3], fill);
		}
		if (border != -1) {
			Notifier.drawRectOutline(g, r[0], r[1], r[2] - 1, r[3] - 1, border);
		}
	}

	/**
	 * 数字与 "a/b" 居中 (mode 2) 或靠右 (mode 1); "U" 开头为升 (绿色 +), "D" 开头为降 (红色 -).
	 */
	public static void drawText(Graphics g, String text, short[] rect, int mode) {
		// Null or empty text draws nothing.
		if (text == null || text.length() == 0) {
			return;
		}
		int color = 0xFFFFFF;
		// Only the first character is checked, and it is replaced by the sign. For example, "U12"
		// is drawn as green "+12".
		if (text.charAt(0) == 'U') {
			text = "+" + text.substring(1);
			color = 0x40FF40;
		} else if (text.charAt(0) == 'D') {
			text = "-" + text.substring(1);
			color = 0xFF4040;
		}
		g.setFont(Ui.smallFont);
		// Centres the line vertically. For example, a rect at y 30 with height 18 and a font
		// height of 12 puts the text top at 33.
		int y = rect[1] + (rect[3] - Ui.fontHeight) / 2;
		// Any mode other than 1, including 0, centres the text.
		if (mode == 1) {
			GameUtils.drawOutlinedString(g, text, rect[0] + rect[2], y, Graphics.RIGHT | Graphics.TOP, color, 0);
		} else {
			GameUtils.drawOutlinedString(g, text, rect[0] + (rect[2] >> 1), y, Graphics.HCENTER | Graphics.TOP, color, 0);
		}
	}

	/**
	 * 图标居中画在 (x, y): 药品为其 stat 10, 装备 500+, 上下箭头 2002/2003, 技能 2500+, 品级星 3000/3001.
	 * 图标是占位的色块, 每类一种颜色, 中间的小块按编号变化.
	 */
	public static void drawIcon(Graphics g, int id, int x, int y) {
		// The caller's colour is restored at the end, so drawing an icon does not change later
		// drawing.
		int saved = g.getColor();
		if (id == 2002 || id == 2003) {
			g.setColor(0xFFFF00);
			// With 2002, dy is -3: the base lies 3 pixels below y and the apex 3 above, so the
			// arrow points up. 2003 mirrors it.
			int dy = id == 2002 ? -3 : 3;
			g.fillTriangle(x - 4, y - dy, x + 4, y - dy, x, y + dy);
		} else if (id >= 3000) {
			g.setColor(id == 3000 ? 0xFFE040 : 0xA08020);
			g.fillRect(x - 3, y - 3, 7, 7);
		} else {
			// Thresholds are tested from the highest down. 2500+ is a skill, 500 to 2499 is
			// equipment, and anything lower is a consumable.
			int outer = id >= 2500 ? 0x9040C0 : id >= 500 ? 0x40A0C0 : 0xC04040;
			g.setColor(outer);
			g.fillRect(x - 8, y - 8, 16, 16);
			// A negative id gives a negative remainder and throws, so ids must be zero or more.
			g.setColor(ICON_COLORS[id % ICON_COLORS.length]);
			g.fillRect(x - 4, y - 4, 8, 8);
			g.setColor(0);
			// MIDP drawRect covers width + 1 pixels, so 15 outlines exactly the 16-pixel square
			// filled above.
			g.drawRect(x - 8, y - 8, 15, 15);
		}
		g.setColor(saved);
	}

	private static final int[] ICON_COLORS = { 0xFF8080, 0x8080FF, 0xFFD040, 0xFFFFFF, 0x80FF80, 0xFF80FF, 0x80FFFF,
			0x404040 };

	public static void drawIcon(Graphics g, int id, short[] rect) {
		// Draws at the rect's centre. For example, {4, 280, 116, 16} gives (62, 288).
		drawIcon(g, id, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
	}

	/** Notifier 的界面帧画在区域中央 */
	public static void drawAnimIn(Graphics g, int packed, short[] rect) {
		Notifier.drawFrame(g, packed, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
	}

	/** 界面图都常驻内存, 没有要释放的 */
	public static void unloadPanel(int panel, int n) {
	}
}
