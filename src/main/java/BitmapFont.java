import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in a colour of its own with the device's font; the glyph bitmaps are missing art.
 * Anchors are the Graphics ones, VCENTER included.
 */
public final class BitmapFont {
   private final Font font;
   private final int color;

   BitmapFont(int style, int size, int color) {
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
      this.color = color;
   }

   public int charWidth(char c) {
      return font.charWidth(c);
   }

   public int stringWidth(String text) {
      return font.stringWidth(text);
   }

   public int charsWidth(char[] chars) {
      return font.charsWidth(chars, 0, chars.length);
   }

   public int getHeight() {
      return font.getHeight();
   }

   public void drawString(String text, int x, int y, int anchor) {
      drawChars(text.toCharArray(), x, y, anchor);
   }

   public void drawChars(char[] chars, int x, int y, int anchor) {
      draw(chars, 0, chars.length, x, y, anchor);
   }

   /** Draws chars[start..start+length) clipped to the clip rectangle. */
   public void drawChars(char[] chars, int start, int length, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
      Platform.saveClip();
      Platform.clipRect(clipX, clipY, clipW, clipH);
      draw(chars, start, length, x, y, anchor);
      Platform.restoreClip();
   }

   private void draw(char[] chars, int start, int length, int x, int y, int anchor) {
      int w = font.charsWidth(chars, start, length);
      // With HCENTER an odd width leaves the extra pixel on the right: text 9 pixels wide at x 100
      // starts at 96.
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= w / 2;
      }
      else if ((anchor & Graphics.RIGHT) != 0) {
         x -= w;
      }
      // Graphics rejects VCENTER for text, so every anchor is turned into a top-left position
      // here.
      if ((anchor & Graphics.VCENTER) != 0) {
         y -= font.getHeight() / 2;
      }
      else if ((anchor & Graphics.BOTTOM) != 0) {
         y -= font.getHeight();
      }
      else if ((anchor & Graphics.BASELINE) != 0) {
         y -= font.getBaselinePosition();
      }
      Graphics g = Platform.graphics;
      g.setFont(font);
      g.setColor(color);
      g.drawChars(chars, start, length, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Breaks text into lines no wider than width, at spaces where it can and at '\n' always. Row 0
    * holds the text's chars, row 1 each line's start and row 2 each line's length.
    */
   public char[][] wrap(String text, int width) {
      char[] chars = text.toCharArray();
      StringBuffer starts = new StringBuffer();
      StringBuffer lengths = new StringBuffer();
      int start = 0;
      // The <= gives text ending in '\n', and empty text, a last empty line.
      while (start <= chars.length) {
         int end = start;
         int lastSpace = -1;
         // The end == start test lets each line take at least one char, so a char wider than width
         // still moves on.
         while (end < chars.length && chars[end] != '\n' && (end == start || font.charsWidth(chars, start, end - start + 1) <= width)) {
            if (chars[end] == ' ') {
               lastSpace = end;
            }
            end++;
         }
         // A line ended by '\n' or a space skips that char, and the next line starts after it.
         int next = end + 1;
         if (end < chars.length && chars[end] != '\n' && chars[end] != ' ') {
            // The line is full inside a word: break at its last space, or cut the word.
            if (lastSpace > start) {
               end = lastSpace;
               next = lastSpace + 1;
            }
            else {
               // With no space to break at, the word is cut and the char that did not fit starts
               // the next line.
               next = end;
            }
         }
         // Starts and lengths are kept as chars, so they hold values only up to 65535.
         starts.append((char) start);
         lengths.append((char) (end - start));
         start = next;
      }
      char[][] result = new char[3][];
      result[0] = chars;
      result[1] = starts.toString().toCharArray();
      result[2] = lengths.toString().toCharArray();
      return result;
   }
}
