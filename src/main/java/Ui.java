import javax.microedition.lcdui.Font;

public final class Ui {
    /** Small plain system font used for most text. */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Bold system font for emphasis. */
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Large bold proportional font. */
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /** Cached screen bounds for rendering. */
    public static final int[] screenSize = new int[]{0, 0, 240, 320};

    /** Cached font height used for layout calculations. */
    public static final int fontHeight = smallFont.getHeight() - 1;

    /** Cached glyph width of the Chinese character "宽" used for simple spacing. */
    public static final int charWidth = smallFont.stringWidth("宽");

    /** Cached font baseline offset used when drawing text. */
    private static final int baseline = smallFont.getBaselinePosition();

    /** Baseline position minus half the font height. */
    public static final int baselineOffset = baseline - (fontHeight >> 1);

    /** Main menu labels. */
    public static final String[] menuLabels = new String[]{
        "初入江湖",
        "再征沙场",
        "关于",
        "帮助",
        "卸甲归田"
    };
}
