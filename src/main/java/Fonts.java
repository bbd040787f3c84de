/*
 * Static BitmapFonts, each a proportional device font at one style, size and colour, built when
 * the class is initialised; callers draw through them by field, and widths and heights come from
 * the device font, so layouts must measure text.
 */
import javax.microedition.lcdui.Font;

/**
 * The game's fonts, made when the class is first used at start-up.
 */
public final class Fonts {
   public static BitmapFont label = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
   public static BitmapFont heading = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFD040);
   public static BitmapFont body = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0xFFFFFF);
   public static BitmapFont small = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x603000);
   public static BitmapFont highlight = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFD040);
   public static BitmapFont neighbour = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0x402000);
   public static BitmapFont selected = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_LARGE, 0x000000);
}
