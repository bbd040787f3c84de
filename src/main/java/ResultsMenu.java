/**
 * Modal browser over a list of hunt records that shows one record at a time: its icon, a title, a
 * subtitle and three value lines, with arrows when there is more than one record. layout computes
 * positions from the font and panel sizes. setItems then picks a shared icon sprite for each
 * record and opens the menu on the first entry. handleInput steps through the records and rebuilds
 * the labels each time.
 */
public final class ResultsMenu {
   public static boolean active = false;
   private static int selected = 0;
   private static int centerX;
   private static int startY;
   private static int labelX;
   private static int valueStartY;
   private static int arrowOffset = 70;
   private static int lineHeight;
   private static BitmapFont font;
   /**
    * Sequence for each icon kind, indexed by a record's country, or by 4 when a flagged record has
    * country 2; kinds must stay below 5.
    */
   private static final int[] kindSequences;
   /**
    * Created once and kept across setItems calls, so each kind's sprite keeps the position it was
    * given when first made.
    */
   private static Sprite[] iconCache;
   private static Sprite[] itemIcons;
   private static HuntRecord[] items;
   private static Sprite currentIcon = null;
   private static String subtitle;
   private static String title;
   private static int baseY = 0;
   private static int titleHeight = 0;

   static {
      kindSequences = new int[]{2, 0, 1, 3, 4};
   }

   /**
    * The two subtitle strings differ only by whether the record's country is 0; both take the
    * distance.
    */
   private static void updateLabels() {
      title = Platform.format(Platform.getString(570360198), new String[]{String.valueOf(items[selected].animal)});
      if (items[selected].country == 0) {
         subtitle = Platform.format(Platform.getString(570360454), new String[]{String.valueOf(items[selected].distance)});
      } else {
         subtitle = Platform.format(Platform.getString(570360415), new String[]{String.valueOf(items[selected].distance)});
      }

   }

   /**
    * An empty array fails in updateLabels, which reads the first entry. layout must run first,
    * because a new sprite takes centerX and startY when it is cached, and a later layout does not
    * move it.
    */
   public static void setItems(HuntRecord[] entries) {
      Platform.beginModal();
      active = true;
      itemIcons = new Sprite[entries.length];

      for (int index = 0; index < itemIcons.length; ++index) {
         int kind = entries[index].country;
         if (entries[index].flagged && kind == 2) {
            kind = 4;
         }

         if (iconCache == null) {
            Platform.loadSheet(0, 0);
            iconCache = new Sprite[kindSequences.length];
         }

         // one shared sprite per icon kind
         if (iconCache[kind] == null) {
            currentIcon = new Sprite(0, 0);
            currentIcon.selectSequence(kindSequences[kind]);
            currentIcon.setShift(centerX, startY);
            iconCache[kind] = currentIcon;
         }

         itemIcons[index] = iconCache[kind];
      }

      selected = 0;
      items = entries;
      updateLabels();
   }

   public static void draw() {
      if (active) {
         Platform.saveClip();
         Platform.resetClip();
         PanelRenderer.drawMessagePanel(Platform.getString(570360173));
         itemIcons[selected].draw();
         int y = valueStartY;
         font.drawString(title, labelX, y, 17);
         y += lineHeight;
         font.drawString(subtitle, labelX, y, 17);
         y += lineHeight;
         String line = Platform.getString(570360268) + String.valueOf(items[selected].points);
         font.drawString(line, labelX, y, 17);
         y += lineHeight;
         line = Platform.getString(570360255) + String.valueOf(items[selected].weight);
         font.drawString(line, labelX, y, 17);
         y += lineHeight;
         line = Platform.getString(570360340) + String.valueOf(items[selected].total);
         font.drawString(line, labelX, y, 17);
         if (itemIcons.length > 1) {
            PanelRenderer.drawDimmedOverlay(centerX - arrowOffset, startY, 10, 2);
            PanelRenderer.drawDimmedOverlay(centerX + arrowOffset, startY, 6, 0);
         }

         Platform.restoreClip();
      }
   }

   public static void handleInput() {
      if (active) {
         // Key 32 moves forward and 64 moves back, wrapping round: with three records, forward
         // from 2 goes to 0 and back from 0 goes to 2.
         if (SoftKeys.wasKeyPressed(32)) {
            ++selected;
            if (selected >= itemIcons.length) {
               selected = 0;
            }

            updateLabels();
         }

         if (SoftKeys.wasKeyPressed(64)) {
            --selected;
            if (selected < 0) {
               selected = itemIcons.length - 1;
            }

            updateLabels();
         }

      }
   }

   public static void layout() {
      font = Fonts.body;
      lineHeight = font.getHeight();
      titleHeight = PanelRenderer.getTitleHeight();
      // Reads Sprite.bounds as the last measure call left it, such as the one in
      // PanelRenderer.loadLayout. The icon row sits two bounds[5] below the title, and the text
      // starts one bounds[5] plus a quarter line below that.
      baseY = PanelRenderer.getIconGap() + titleHeight + 5 + (Sprite.bounds[5] << 1);
      centerX = GameLoop.screenWidth / 2;
      startY = baseY;
      labelX = GameLoop.halfWidth;
      valueStartY = baseY + Sprite.bounds[5] + (lineHeight >> 2);
   }
}
