public final class Compass {
   BitmapFont font;
   int position;
   int target;
   static Platform needle;
   static int halfLetterWidth;
   static int stripWidth;
   static String strip;

   Compass(BitmapFont font) {
      this.font = font;
      needle = Platform.load(33554975);
      halfLetterWidth = this.font.charWidth('N') / 2;
      // Compass labels joined by separators; stripWidth is the full width of one repeat of the
      // strip.
      String separator = " \u2021 \u2020 \u2021 ";
      // The needle, half-width and strip are static, so each new Compass replaces them for all
      // instances.
      strip = "N" + separator + "NE" + separator + "E" + separator + "SE" + separator + "S" + separator + "SW" + separator + "W" + separator + "NW" + separator;
      stripWidth = this.font.stringWidth(strip);
   }

   /** Turns the strip toward the heading (degrees): half the way each call, the short way round. */
   public final void follow(int heading) {
      target = heading;
      int turn = (target - position + 540) % 360 - 180;
      position = (position + turn - turn / 2 + 360) % 360;
   }

   /** Draws the strip at position in a box width pixels wide, the needle under its middle. */
   public final void draw(int x, int y, int width) {
      int height = font.getHeight();
      int middle = x + width / 2;
      // Heading 0 puts the middle of the strip's first letter, N, under the needle.
      int left = middle - halfLetterWidth - position * stripWidth / 360;
      Platform.setColor(0);
      Platform.fillRect(x, y, width, height);
      Platform.saveClip();
      Platform.clipRect(x, y, width, height);
      for (int copy = -1; copy <= 1; copy++) {
         font.drawString(strip, left + copy * stripWidth, y, 20);
      }
      Platform.restoreClip();
      needle.drawAnchored(middle, y + height, 17);
   }
}
