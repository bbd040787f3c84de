/**
 * One-shot hint popups, one per entry in textIds; shown[i] records whether hint i has already
 * appeared and is persisted as record 16.
 */
public final class ReminderAlert {
   private static int[] textIds;
   private static byte[] shown;
   private static int timeLeft;
   private static int pending;

   static {
      // The index passed to show or schedule selects both the string id here and the matching flag
      // in shown, so the two arrays must stay the same length and order.
      textIds = new int[]{570360208, 570360129, 570360328, 570360264, 570360274, 570360316, 570360211, 570360238, 570360330, 570360339, 570360191};
      shown = new byte[textIds.length];
   }

   public static void reset() {
      if (pending >= 0) {
         // Only a reset with a hint pending clears it.
         pending = -1;
         timeLeft = 0;
      }

   }

   public static void load() {
      pending = -1;
      if (Platform.hasRecord(16)) {
         // The saved flags replace the default array, so a stored record shorter than textIds
         // would make later indexes fail.
         shown = Platform.readRecord(16);
      }

   }

   public static void clear() {
      for (int index = 0; index < shown.length; ++index) {
         shown[index] = 0;
      }

      Platform.deleteRecord(16);
   }

   public static boolean isSet() {
      return shown[3] > 0;
   }

   public static void show(int index) {
      schedule(index, 1000);
   }

   public static void schedule(int index, int delay) {
      // Only one hint can be queued at a time, and never while a message box is open or for a hint
      // already shown.
      if (!MessageBox.visible && timeLeft <= 0 && pending < 0 && shown[index] <= 0) {
         // Game mode 1 never queues hints.
         if (HuntGame.getGameMode() == 1) {
            return;
         }

         pending = index;
         timeLeft = delay;
      }

   }

   public static int tick(int elapsed) {
      // Counts the delay down and fires only on the tick that takes it to zero or below.
      if (timeLeft > 0 && pending >= 0 && (timeLeft -= elapsed) <= 0) {
         // The flag is set and saved before the box opens, so a hint shows at most once even if
         // the app stops while it is visible.
         shown[pending] = 1;
         Platform.writeRecord(16, shown);
         String text = Platform.getString(textIds[pending]) + "\n\n";
         String title = Platform.getString(570360147);
         BitmapFont font = Fonts.body;
         int boxWidth = GameLoop.canvas.getWidth() - 40;
         // Leaves 20 px each side and 40 px above and below; on a 240x320 canvas the box is
         // 200x240.
         int boxHeight = GameLoop.canvas.getHeight() - 40 - 40;

         Platform.beginModal();
         MessageBox.visible = true;
         MessageBox.caption = title;
         MessageBox.font = font;
         MessageBox.boxX = 20;
         MessageBox.boxY = 40;
         MessageBox.boxWidth = boxWidth;
         MessageBox.boxHeight = boxHeight;
         int titleHeight = MessageBox.caption == null ? 0 : PanelRenderer.getTitleHeight();
         MessageBox.textX = MessageBox.boxX + 5;
         MessageBox.textY = MessageBox.boxY + titleHeight + 5;
         MessageBox.textWidth = MessageBox.boxWidth - 10;
         MessageBox.textHeight = MessageBox.boxHeight - PanelRenderer.barHeightFor(false) - titleHeight - 10;
         MessageBox.wrappedLines = MessageBox.font.wrap(text, MessageBox.textWidth);
         // Index 1 of the wrap result is used as the per-line array, so its length is the line
         // count.
         MessageBox.lineCount = MessageBox.wrappedLines[1].length;
         MessageBox.linesPerPage = Math.min(MessageBox.textHeight / MessageBox.font.getHeight(), MessageBox.lineCount);
         // When the text overflows, 30 px are held back from the text area, which gives one or
         // more fewer visible lines.
         if (MessageBox.linesPerPage < MessageBox.lineCount) {
            // text does not fit: give up 30 pixels of the text area and recount the lines
            int reducedHeight = MessageBox.textHeight - 30;
            MessageBox.linesPerPage = Math.min(reducedHeight / MessageBox.font.getHeight(), MessageBox.lineCount);
         }

         MessageBox.scrollOffset = 0;
         // Clearing pending lets the next hint be scheduled once the box closes.
         pending = -1;
      }

      return 0;
   }
}
