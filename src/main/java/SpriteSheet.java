import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into equal frames, numbered left to right and top to bottom, as AnimatedSprite's
 * tile entries name them.
 */
public class SpriteSheet {
	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int columns;

	public SpriteSheet(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Integer division: a 100-pixel-wide image with 32-pixel frames gives 3 columns, and the
		// last 4 pixels are never drawn. A frameWidth of 0 throws ArithmeticException.
		this.columns = image.getWidth() / frameWidth;
	}

	/** 部件的替换图集沿用基础图集的分帧; v 为替换的编号 */
	public void applyVariant(SpriteSheet base, int v) {
		frameWidth = base.frameWidth;
		frameHeight = base.frameHeight;
		// The column count comes from this sheet's own image width with the base's frame width, so
		// a variant image of another width keeps its own row length.
		columns = image.getWidth() / frameWidth;
	}

	public int getFrameWidth(int f) {
		return frameWidth;
	}

	public int getFrameHeight(int f) {
		return frameHeight;
	}

	public void drawFrame(Graphics g, int f, int x, int y, int anchor, int transform) {
		// Frame f sits at column f % columns and row f / columns. With 3 columns, frame 7 is at
		// (fw, 2*fh). A frame past the image's end makes drawRegion throw.
		g.drawRegion(image, f % columns * frameWidth, f / columns * frameHeight, frameWidth, frameHeight,
				toSpriteTransform(transform), x, y, anchor);
	}

	/** 引擎的变换 0..7 (0 不变, 4 镜像; 1/6, 2/5, 3/7 互为镜像) 转为 MIDP 的 Sprite 变换 */
	public static int toSpriteTransform(int transform) {
		// Any value outside 1..7, negatives included, draws untransformed.
		switch (transform) {
			case 1 :
				return Sprite.TRANS_ROT90;
			case 2 :
				return Sprite.TRANS_ROT180;
			case 3 :
				return Sprite.TRANS_ROT270;
			case 4 :
				return Sprite.TRANS_MIRROR;
			case 5 :
				return Sprite.TRANS_MIRROR_ROT180;
			case 6 :
				return Sprite.TRANS_MIRROR_ROT270;
			case 7 :
				return Sprite.TRANS_MIRROR_ROT90;
			default :
				return Sprite.TRANS_NONE;
		}
	}
}
