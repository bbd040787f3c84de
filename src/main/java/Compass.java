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
}
