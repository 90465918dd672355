/*
 * Static helpers for a 240x320 MIDP game. They cover length-prefixed array serialization over Data
 * streams, random rolls, PNG and MIDI loading, outlined, clipped, scrolling and markup text
 * drawing, and fixed-point trigonometry on a 256-step circle with values scaled by 4096.
 * atan2Angle and sqrtInt feed withinRadius, which tests whether a point lies inside a facing cone.
 * Several methods keep static state between calls: drawScrollingText uses scrollOffset and
 * scrollText, scrollTextDown and scrollTextUp share textOffset and scrollTick, and
 * drawRotationArcs animates the angles set by setOrientation until rotationState returns to 0.
 * Methods that set a clip restore the full 240x320 clip before returning.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameUtils {
	public static final String[] elementLabels = { "(金)", "(木)", "(水)", "(火)", "(土)" };
	private static final byte[][] relationTable = { { 1, 3, 2, 4 },
			{ 4, 0, 3, 2 }, { 3, 4, 1, 0 }, { 0, 2, 4, 1 }, { 2, 1, 0, 3 } };
	/**
	 * The one generator behind randomChanceOf and randomInt.
	 */
	public static final Random random = new Random();
	/**
	 * Pixels the current scrollText has been shifted left; drawScrollingText resets it to 0
	 * whenever a different string arrives.
	 */
	private static int scrollOffset = 0;
	private static String scrollText = "";
	// tan values for 0..32 angle steps, scaled by 4096
	private static final short[] arcTable = { 0, 100, 201, 302, 403, 505, 607,
			710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815,
			1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361,
			3533, 3712, 3899, 4095 };
	/**
	 * Sine for steps 0..64, a quarter of the 256-step circle, where 4096 stands for 1.0;
	 * scaleBySin folds every other angle into this range.
	 */
	private static final short[] sinTable = { 0, 100, 200, 301, 401, 501, 601,
			700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
			1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598,
			2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348,
			3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856,
			3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084,
			4091, 4094, 4096 };
	/**
	 * Entry i equals sinTable[64 - i], e.g. cosTable[2] = sinTable[62] = 4091.
	 */
	private static final short[] cosTable = { 4096, 4094, 4091, 4084, 4076,
			4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
			3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289,
			3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519,
			2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567,
			1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401,
			301, 200, 100, 0 };

	/**
	 * Start angles in degrees of the four quarter arcs drawn by drawRotationArcs; setOrientation
	 * allocates the array on first use.
	 */
	private static short[] rotationAngles;
	/**
	 * With -1 the arc angles grow by 8 per frame, with 1 they shrink by 8, and with 0 nothing is
	 * animated; drawRotationArcs sets it back to 0 when the sweep ends.
	 */
	private static byte rotationState;

	/**
	 * Vertical offset passed as scrollY by both scroll methods; it is shared, so switching texts
	 * keeps the old offset until it is reset.
	 */
	public static int textOffset;
	/**
	 * Starts at -1, so the first scroll step happens on the eighth call (checks at -1..6).
	 */
	public static int scrollTick;
	public static int pending;
	public static boolean enabled;
	public static int frameCounter;
	public static boolean active;

	static {
		textOffset = 0;
		scrollTick = -1;
		pending = 0;
		enabled = false;
		frameCounter = 0;
		active = false;
	}

	private GameUtils() {
	}

	/**
	 * Layout is a 4-byte int count, then one byte per element; readBytes expects exactly this.
	 */
	public static final void writeBytes(byte[] bytes, DataOutputStream stream)
			throws Exception {
		int length = bytes.length;

		stream.writeInt(length);

		for (int i = 0; i < length; i++) {
			stream.writeByte(bytes[i]);
		}
	}

	public static final byte[] readBytes(DataInputStream stream)
			throws Exception {
		byte[] bytes = new byte[stream.readInt()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = stream.readByte();
		}
		return bytes;
	}

	/**
	 * The count is written as a short, so arrays longer than 32767 read back with a negative count
	 * in readShorts.
	 */
	public static final void writeShorts(short[] shorts, DataOutputStream stream)
			throws Exception {
		int length = shorts.length;
		stream.writeShort(length);
		for (int i = 0; i < length; i++) {
			stream.writeShort(shorts[i]);
		}
	}

	/**
	 * Same short count prefix as writeShorts, but 4 bytes per element; pairs with readInts.
	 */
	public static final void writeInts(int[] ints, DataOutputStream stream)
			throws Exception {
		int length = ints.length;
		stream.writeShort(length);
		for (int i = 0; i < length; i++) {
			stream.writeInt(ints[i]);
		}
	}

	/**
	 * Writes the row count, then each row prefixed by its own length, so jagged rows round-trip
	 * through readShortMatrix.
	 */
	public static final void writeShortMatrix(short[][] matrix,
			DataOutputStream stream) throws Exception {
		int length = matrix.length;
		stream.writeShort(length);

		for (int i = 0; i < length; i++) {
			stream.writeShort(matrix[i].length);
			for (int j = 0; j < matrix[i].length; j++) {
				stream.writeShort(matrix[i][j]);
			}
		}
	}

	public static final short[] readShorts(DataInputStream stream)
			throws Exception {
		short count = stream.readShort();
		short[] shorts = new short[count];
		for (int i = 0; i < count; i++) {
			shorts[i] = stream.readShort();
		}
		return shorts;
	}

	public static final int[] readInts(DataInputStream stream) throws Exception {
		short count = stream.readShort();
		int[] ints = new int[count];
		for (int i = 0; i < count; i++) {
			ints[i] = stream.readInt();
		}
		return ints;
	}

	public static final short[][] readShortMatrix(DataInputStream stream)
			throws Exception {
		short rows = stream.readShort();
		short[][] matrix = new short[rows][];
		for (int i = 0; i < rows; i++) {
			matrix[i] = new short[stream.readShort()];
			for (int j = 0; j < matrix[i].length; j++) {
				matrix[i][j] = stream.readShort();
			}
		}
		return matrix;
	}

	/**
	 * Reads length bytes big-endian: {0x01, 0x02} with length 2 gives 0x0102 = 258.
	 */
	public static final int bytesToInt(byte[] bytes, int offset, int length) {
		int result = 0;
		int shift = 0;

		for (int i = length - 1; i >= 0; i--) {
			shift = (length - i - 1) << 3;
			// & binds looser than <<, so each shifted byte is masked to its own 8 bits and its
			// sign extension is dropped.
			result |= ((bytes[offset + i] << shift) & 0xFF << shift);
		}
		// Lengths 1 and 2 are sign-extended by the casts: {0xFF, 0xFE} gives 0xFFFE, then (short)
		// makes it -2; length 3 stays unsigned.
		switch (length) {
		case 1:
			result = (byte) result;
			break;
		case 2:
			result = (short) result;
		case 4:
		default:
		}
		return result;
	}

	public static final boolean randomPercent(int percentage) {
		return randomChanceOf(percentage, 100);
	}

	/**
	 * Zero or negative numerators never pass and numerators at or above the denominator always
	 * pass, so no random number is drawn in those cases.
	 */
	public static final boolean randomChanceOf(int numerator, int denominator) {
		if (numerator <= 0)
			return false;
		if (numerator >= denominator)
			return true;

		if (Math.abs(random.nextInt()) % denominator <= numerator) {
			return true;
		}

		return false;
	}

	public static final int randomInt(int range) {
		// Guards the modulo against division by zero.
		if (range == 0)
			return 0;
		return Math.abs(random.nextInt()) % range;
	}

	/**
	 * Returns null when "/bin/<name>.png" is missing or cannot be decoded, so callers must check.
	 */
	public static final Image loadImage(String name) {
		Image result = null;
		try {
			result = Image.createImage("/bin/" + name + ".png");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Draws the text four times, shifted one pixel left, right, up and down in outlineColor, then
	 * once in fillColor on top, and restores the caller's color.
	 */
	public static final void drawOutlinedString(Graphics graphics, String text,
			int x, int y, int anchor, int fillColor, int outlineColor) {
		int savedColor = graphics.getColor();

		// HCENTER | BOTTOM
		if (anchor == 65) {
			// Only anchor 65 gets the extra Ui.baselineOffset; other anchors use y unchanged.
			y += Ui.baselineOffset;
		}

		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);

		graphics.setColor(fillColor);
		graphics.drawString(text, x, y, anchor);

		graphics.setColor(savedColor);
	}

	public static final void fillColorRect(Graphics graphics, int x, int y,
			int width, int height, int color) {
		int savedColor = graphics.getColor();
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(savedColor);
	}

	/**
	 * DirectGraphics.fillPolygon takes an ARGB color, so the top byte is alpha: 0x80000000 draws
	 * translucent black, while a plain 0x000000 has zero alpha.
	 */
	public static final void fillSlantedQuad(Graphics graphics, int x, int y,
			int width, int height, int color) {
		int[] xPoints = { x, x + width, x + width, x };
		int[] yPoints = { y, y, y + height, y + height };

		DirectUtils.getDirectGraphics(graphics).fillPolygon(xPoints, 0,
				yPoints, 0, 4, color);
	}

	/**
	 * Rectangles are {left, top, right, bottom}, the layout rectsIntersect reads; both corners
	 * move, so the size is kept.
	 */
	public static void shiftRect(short[] rect, int dx, int dy) {
		if (rect == null) {
			return;
		}

		rect[0] += dx;
		rect[1] += dy;
		rect[2] += dx;
		rect[3] += dy;
	}

	/**
	 * Bounds may be given in either order on each axis: left=10, right=2 accepts px from 2 to 10
	 * inclusive.
	 */
	public static final boolean pointInRect(int px, int py, int left,
			int top, int right, int bottom) {
		if (left > right) {
			if (px > left || px < right)
				return false;
		} else if (px < left || px > right) {
			return false;
		}
		if (top > bottom) {
			if (py > top || py < bottom)
				return false;
		} else if (py < top || py > bottom) {
			return false;
		}

		return true;
	}

	/**
	 * Edges are inclusive: {0,0,10,10} and {10,10,20,20} intersect because they share a corner; a
	 * null rectangle never intersects.
	 */
	public static final boolean rectsIntersect(short[] rectA, short[] rectB) {
		if (rectA == null || rectB == null) {
			return false;
		}

		return rectA[0] <= rectB[2] && rectB[0] <= rectA[2]
				&& rectA[1] <= rectB[3] && rectB[1] <= rectA[3];
	}

	/**
	 * Only coords[1] and coords[2], the top-left position, are read.
	 */
	public static final void drawNumberImages(Graphics graphics, Image sprite,
			String text, int[] coords) {
		// strip of 11 glyphs: digits 0-9 followed by '-'
		int digitWidth = sprite.getWidth() / 11;
		int digitHeight = sprite.getHeight();

		int startX = coords[1];
		int startY = coords[2];

		for (int i = 0; i < text.length(); i++) {
			int digitIndex;
			switch (text.charAt(i)) {
			case '-':
				digitIndex = 10;
				break;
			default:
				// Digits map to glyphs 0..9 by subtracting '0' (48).
				digitIndex = text.charAt(i) - 48;
			}

			// Each glyph is clipped to its own cell and the strip is shifted left by digitIndex
			// cells. With digitWidth 10, a '7' at i=2 clips x+20..x+30 and draws the strip at
			// x+20-70.
			graphics.setClip(startX + i * digitWidth, startY, digitWidth,
					digitHeight);
			graphics.drawImage(sprite, startX + i * digitWidth - digitIndex
					* digitWidth, startY, 16 | 4);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	public static final void drawScrollingText(Graphics graphics, String text,
			int x, int y, int width, int height) {
		// Null and the empty literal draw nothing and leave the scroll state untouched.
		if (text == null || text == "")
			return;
		if (!scrollText.equals(text)) {
			scrollOffset = 0;
			scrollText = text;
		}

		graphics.setClip(x, y, width - 3, height);
		graphics.drawString(text, x - scrollOffset, y, 20);

		scrollOffset += 6;
		// Text width comes from Ui.smallFont, not the graphics font. Past that width the offset
		// restarts at -width, so the text re-enters from the right edge: width 100 draws the next
		// frame at x+100.
		if (scrollOffset > Ui.smallFont.stringWidth(text)) {
			scrollOffset = -width;
		}

		graphics.setClip(0, 0, 240, 320);
	}

	// returns an angle in 0..255 for a full circle
	public static final int atan2Angle(int x, int y) {
		if (x == 0 && y == 0)
			return 0;

		int absX = x >= 0 ? x : -x;
		int absY = y >= 0 ? y : -y;
		int angle;

		// Divides the smaller component by the larger, scaled by 4096, so the ratio stays in
		// 0..4096 and the search returns 0..32 (up to 45°). Steeper vectors use 64 minus the
		// mirrored ratio's result; (10,10) gives ratio 4096 and index 32.
		if (absX >= absY) {
			angle = binarySearchArc((absY << 12) / absX);
		} else {
			angle = 64 - binarySearchArc((absX << 12) / absY);
		}

		// Quadrant mapping: (10,-10) gives 256-32=224, (-10,10) gives 128-32=96, and (-10,-10)
		// gives 128+32=160.
		return x >= 0 ? y >= 0 ? angle : 256 - angle : y >= 0 ? 128 - angle
				: 128 + angle;
	}

	/**
	 * Halves the step (8, 4, 2, 1, 0) to narrow lo/hi around target, then returns whichever
	 * bracketing index has the table value closer to target. For 4096 it ends at lo=31, hi=32 and
	 * picks 32 because 4095 is nearer.
	 */
	private static final int binarySearchArc(int target) {
		int lo = 0;
		int hi = 32;
		int mid = 16;
		int step = 16;
		while (step > 0) {
			step >>= 1;
			if (arcTable[mid] > target) {
				hi = mid;
				mid -= step;
			} else {
				lo = mid;
				mid += step;
			}
		}
		return arcTable[hi] - target < target - arcTable[lo] ? hi : lo;
	}

	/**
	 * Folds the angle into 0..64 and negates between 64 and 192. For angle 160: 256-160=96,
	 * 128-96=32, cos 2896, so value 100 gives 100*2896>>12 = 70, returned as -70.
	 */
	public static final int scaleByCos(int value, int angle) {
		int index = angle;
		if (index >= 128)
			index = 256 - index;
		if (index > 64)
			index = 128 - index;

		int result = value * cosTable[index] >> 12;
		return angle > 64 && angle < 192 ? -result : result;
	}

	/**
	 * Same folding as scaleByCos, negated above 128: angle 192 folds to 64, sin 4096, so it
	 * returns -value.
	 */
	public static final int scaleBySin(int value, int angle) {
		int index = angle;
		if (index >= 128)
			index = 256 - index;
		if (index > 64)
			index = 128 - index;

		int result = value * sinTable[index] >> 12;
		return angle <= 128 ? result : -result;
	}

	/**
	 * Octagon estimate of max + 3/8 * min: (30,40) gives 70-15-7+3 = 51 against a true length of
	 * 50.
	 */
	public static final int approxLength(int x, int y) {
		int absX = x >= 0 ? x : -x;
		int absY = y >= 0 ? y : -y;
		int diff = absX > absY ? absY : absX;
		return absX + absY - (diff >> 1) - (diff >> 2) + (diff >> 3);
	}

	/**
	 * Newton iteration stopping when the estimate stops falling: n=10 goes 10, 5, 3, 3 and returns
	 * 3, the floor root; zero and negatives return 0.
	 */
	public static final int sqrtInt(int n) {
		if (n <= 0)
			return 0;
		int x = n;
		int prev;
		do {
			prev = x;
			x = prev + n / prev >> 1;
		} while (x < prev && x > 0);
		return prev;
	}

	public static final void swapShorts(short[] arr, int i, int j) {
		short tmp = arr[i];
		arr[i] = arr[j];
		arr[j] = tmp;
	}

	/**
	 * The game's music: createPlayer opens "/bin/<name>.mid" (MMAPI, MIDI) and returns null when the
	 * device cannot play it; the other helpers accept that null and do nothing with it.
	 */
	public static final Player createPlayer(String name) {
		try {
			Player player = Manager.createPlayer(GameUtils.class.getResourceAsStream("/bin/" + name + ".mid"), "audio/midi");
			player.realize();
			player.prefetch();
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	public static final void startPlayer(Player player) {
		try {
			if (player != null)
				player.start();
		} catch (Exception e) {
		}
	}

	public static final void setPlayerLoops(Player player, int loops) {
		if (player != null)
			player.setLoopCount(loops);
	}

	public static final void stopPlayer(Player player) {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
		}
	}

	public static final boolean withinRadius(int direction, int fromX,
			int fromY, int spread, int range, int toX, int toY) {
		int dx = toX - fromX;
		int dy = toY - fromY;
		if (sqrtInt(Math.abs(dx * dx) + Math.abs(dy * dy)) > range) {
			return false;
		}

		// The difference is folded into 0..128 so wrap-around works: direction 250 to a target at
		// 10 gives 240, then 256-240 = 16 steps apart.
		int angle = direction - atan2Angle(dx, dy);
		if (angle < 0)
			angle = -angle;
		if (angle > 128)
			angle = 256 - angle;

		// spread is the full cone width, so 64 accepts targets up to 32 steps (45°) either side.
		if (angle <= spread >> 1) {
			return true;
		}
		return false;
	}

	/**
	 * Breaks text into lines by measured width and '&', draws each at clipY + scrollY plus the
	 * lines above, and returns the height used.
	 */
	public static int drawWrappedText(Graphics graphics, String text,
			int scrollY, int clipX, int clipY, int clipW, int clipH, int anchor) {
		String currentLine = null;
		int lineWidth = 0;
		int penX = clipX;
		int penY = clipY;
		int maxWidth = clipW;
		int endPenY = 0;
		int lineSpacing = 2;
		int lineStart = 0;

		for (int idx = 0; idx < text.length(); idx++) {
			lineWidth += graphics.getFont().charWidth(text.charAt(idx));

			// '&' forces a line break
			if (text.charAt(idx) == '&') {
				// The forced line ends before the '&', which is dropped.
				currentLine = text.substring(lineStart, idx - 1 + 1);
				lineStart = idx + 1;
				lineWidth = 0;
			} else if (lineWidth > maxWidth) {
				// Stepping idx back makes the character that overflowed the first one of the next
				// line.
				idx--;
				currentLine = text.substring(lineStart, idx + 1);
				lineWidth = 0;
				lineStart = idx + 1;
			} else if (idx == text.length() - 1) {
				currentLine = text.substring(lineStart, idx + 1);
				lineWidth = 0;
			}

			if (currentLine != null) {
				graphics.setClip(clipX, clipY, clipW, clipH);
				// Only anchors 17 (TOP|HCENTER, centred in the clip) and 20 (TOP|LEFT) draw; any
				// other anchor still advances penY.
				switch (anchor) {
				case 17:
					penX = clipX + clipW / 2;
					graphics.drawString(currentLine, penX, penY + scrollY,
							anchor);
					break;
				case 20:
					graphics.drawString(currentLine, penX, penY + scrollY,
							anchor);
					break;
				}
				penY += graphics.getFont().getHeight() + lineSpacing;
				endPenY = penY;
				currentLine = null;
				graphics.setClip(0, 0, 240, 320);
			}
		}
		// Three lines in a 12-pixel font return 3*(12+2) = 42.
		return endPenY - clipY;
	}

	public static int drawWrappedTextRect(Graphics graphics, String text,
			int scrollY, short[] rect, int anchor) {
		return drawWrappedText(graphics, text, scrollY, rect[0], rect[1],
				rect[2], rect[3], anchor);
	}

	/**
	 * Any state other than -1 or 1 stores the state but leaves the angles as they were.
	 */
	public static void setOrientation(byte state) {
		if (rotationAngles == null) {
			rotationAngles = new short[4];
		}
		rotationState = state;
		if (rotationState == -1) {
			rotationAngles[0] = 0;
			rotationAngles[1] = 90;
			rotationAngles[2] = 180;
			rotationAngles[3] = 270;
		} else if (rotationState == 1) {
			rotationAngles[0] = 90;
			rotationAngles[1] = 180;
			rotationAngles[2] = 270;
			rotationAngles[3] = 360;
		}
	}

	public static boolean isUpright() {
		return rotationState == 0;
	}

	public static void drawRotationArcs(Graphics graphics) {
		if (rotationState == 0)
			return;
		graphics.setColor(0);
		// sqrtInt(40000) is 200, the distance from the screen centre (120,160) to a corner, so the
		// four arcs together cover the whole 240x320 screen.
		int arcRadius = sqrtInt(200 * 200);
		int arcX = 120 - arcRadius;
		int arcY = 160 - arcRadius;
		for (int i = 0; i < rotationAngles.length; i++) {
			// Every arc spans 90 - rotationAngles[0] degrees: full quarters at 0, shrinking as the
			// angles grow.
			graphics.fillArc(arcX, arcY, arcRadius << 1, arcRadius << 1,
					-rotationAngles[i], 90 - rotationAngles[0]);
		}
		for (int i = 0; i < rotationAngles.length; i++) {
			rotationAngles[i] += rotationState == -1 ? 8 : -8;
		}
		// From state -1 the first angle runs 0, 8, ..., 96, so the sweep ends after 12 frames;
		// state 1 runs 90 down to -6, also 12 frames.
		if (rotationState == -1 && rotationAngles[0] >= 90
				|| rotationState == 1 && rotationAngles[0] < 0) {
			rotationState = 0;
		}
	}

	public static int drawMarkupTextRect(Graphics graphics, String text,
			int scrollY, short[] rect, int anchor) {
		return drawMarkupText(graphics, text, scrollY, rect[0], rect[1],
				rect[2], rect[3], anchor);
	}

	// '&' breaks the line; "[/x=A]" draws the rank icons for grade A
	public static int drawMarkupText(Graphics graphics, String text,
			int scrollY, int clipX, int clipY, int clipW, int clipH, int anchor) {
		int curX = 0;
		int curY = 0;
		char colorCode = 32;
		StringBuffer colorBuffer = null;
		int drawX = clipX + 1;
		int drawY = clipY + 1;
		int drawW = clipW;
		int drawH = clipH - 2;
		int textLen = text.length();
		boolean prevWasSlash = false;
		boolean inColorBlock = false;
		boolean visible = true;
		// Fixed at 300, so the wrap test below only wraps while drawW is under 300.
		int lineWidth = 300;
		graphics.setClip(drawX - 1, drawY - 1, drawW, drawH + 2);

		for (int idx = 0; idx < textLen; idx++) {
			char ch = text.charAt(idx);

			// "[/x=A]" traces as: '[' hides output, '/' marks the next char, 'x' becomes
			// colorCode, '=' starts the buffer, 'A' is buffered, and ']' draws it.
			switch (ch) {
			case 91:
				visible = false;
				break;
			// ']' falls through into default so the buffered markup is consumed at the closing
			// bracket; the ']' itself is never drawn.
			case 93:
				inColorBlock = false;
				visible = true;
			default:
				if (prevWasSlash) {
					colorCode = ch;
				} else if (inColorBlock) {
					colorBuffer.append(ch);
				} else {
					if (visible) {
						if (colorBuffer != null) {
							switch (colorCode) {
							case 120:
								short[] rankSize = drawRankIcons(graphics,
										colorBuffer.toString(), scrollY, drawX,
										drawY, drawW, drawH, curX, curY);
								// Moves the cursor past the icons; curY also grows by 5, the
								// offset drawRankIcons adds.
								curX = rankSize[0] - drawX;
								curY = rankSize[1] - drawY;
								graphics.setClip(drawX, drawY, drawW, drawH);
								break;
							}
							colorBuffer = null;
						} else {
							if (curX + graphics.getFont().charWidth(ch) > drawW
									&& lineWidth > drawW) {
								curX = 0;
								curY += graphics.getFont().getHeight();
							}

							// Each character gets a one-pixel black outline on four sides before
							// being drawn in the caller's current color.
							int savedColor = graphics.getColor();
							graphics.setColor(0);
							graphics.drawChar(ch, drawX + curX - 1, drawY
									+ curY + scrollY, anchor);
							graphics.drawChar(ch, drawX + curX + 1, drawY
									+ curY + scrollY, anchor);
							graphics.drawChar(ch, drawX + curX, drawY + curY
									+ scrollY - 1, anchor);
							graphics.drawChar(ch, drawX + curX, drawY + curY
									+ scrollY + 1, anchor);
							graphics.setColor(savedColor);
							graphics.drawChar(ch, drawX + curX, drawY + curY
									+ scrollY, anchor);
							curX += graphics.getFont().charWidth(ch);
						}
					}
				}
				break;
			case 61:
				if (!visible) {
					inColorBlock = true;
					prevWasSlash = false;
					colorBuffer = new StringBuffer();
				}
				break;
			case 47:
				if (!visible)
					prevWasSlash = true;
				break;
			case 38:
				// '&' advances by Ui.fontHeight, while width wrapping advances by the graphics
				// font height.
				curY += Ui.fontHeight;
				curX = 0;
			}
		}
		graphics.setClip(0, 0, 240, 320);

		// Adds 20 to the text height so callers compare a padded height against the box.
		return curY + 20;
	}

	public static void scrollTextDown(Graphics graphics, String text,
			short[] rect, int anchor) {
		// Draws first, then uses the returned height to decide whether the text needs scrolling at
		// all.
		int totalH = drawWrappedTextRect(graphics, text, textOffset, rect,
				anchor);
		if (totalH >= rect[3]) {
			if (scrollTick++ > 5) {
				textOffset -= 4;
				// Once the text has fully left the top, it restarts from the box bottom, rect[3].
				if (textOffset < -totalH)
					textOffset = rect[3];
				// Returning to offset 0 resets the tick, pausing for seven calls before scrolling
				// on.
				if (textOffset == 0)
					scrollTick = 0;
			}
		} else {
			textOffset = 0;
		}
	}

	public static void scrollTextUp(Graphics graphics, String text,
			short[] rect, int anchor) {
		// Works like scrollTextDown but on markup text, one pixel per step, and only when the
		// height strictly exceeds the box.
		int totalH = drawMarkupTextRect(graphics, text, textOffset, rect,
				anchor);
		if (totalH > rect[3]) {
			if (scrollTick++ > 5) {
				textOffset--;
				if (textOffset < -totalH)
					textOffset = rect[3];
				if (textOffset == 0)
					scrollTick = 0;
			}
		} else {
			textOffset = 0;
		}
	}

	/**
	 * Rank letters A..E give 5..1 icons, S gives 6, and anything else, including text longer than
	 * one character, draws none, from column startCol in 9-pixel cells. Returns the x after the
	 * icons and the final y.
	 */
	public static short[] drawRankIcons(Graphics graphics, String text,
			int drawOffsetY, int clipX, int clipY, int clipW, int clipH,
			int startCol, int drawY) {
		short[] result = new short[2];

		char rankChar = text.length() == 1 ? text.charAt(0) : 90;
		int count = 0;
		switch (rankChar) {
		case 65:
			count = 5;
			break;
		case 66:
			count = 4;
			break;
		case 67:
			count = 3;
			break;
		case 68:
			count = 2;
			break;
		case 69:
			count = 1;
			break;
		case 83:
			count = 6;
			break;
		}

		// alternate between two frames to make the icons blink
		int dot = 3000;
		if (Game.frameCount % 10 < 5) {
			dot++;
		}

		int curX = clipX + startCol;
		int curY = clipY + drawY + 5;

		for (int i = 0; i < count; i++) {
			int rx = curX + i * 9;
			if (rx >= clipX + clipW) {
				rx = clipX;
				curY += graphics.getFont().getHeight() >> 1;
			}
			// Icons whose scrolled y lies on or outside the clip's top or bottom edge are skipped
			// but still count toward the returned x.
			if (curY + drawOffsetY >= clipY + clipH
					|| curY + drawOffsetY <= clipY)
				continue;
			SpriteRenderer.drawIcon(graphics, dot, rx + 4, curY
					+ drawOffsetY);
		}

		// The x is start plus count*9 cells, whether any icons wrapped or were skipped.
		result[0] = (short) (curX + count * 9);
		result[1] = (short) curY;

		return result;
	}
}
