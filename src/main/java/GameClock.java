/**
 * Keeps one global game clock in static fields and draws it as a two-field "NN:NN" label. update
 * adds each delta to elapsed and turns every whole tickPeriod into one second when counting down,
 * or into one minute when counting up. It then copies the fields to show into displayFirst and
 * displaySecond, and draw and the display getters read only those two. reset must run before draw,
 * because it sets the font. setTickPeriod must give a positive period before update, which divides
 * by it.
 */
public final class GameClock {
   private static int hours = 0;
   private static int minutes = 0;
   private static int x = 0;
   private static int y = 0;
   private static int displayFirst = 0;
   private static int displaySecond = 0;
   private static int seconds = 0;
   private static boolean countdown = false;
   private static BitmapFont font;
   private static int elapsed = 0;
   private static int tickPeriod;

   public static void reset() {
      font = Fonts.label;
      displayFirst = 0;
      displaySecond = 0;
   }

   public static int getY() {
      return y;
   }

   public static void setCountdown(boolean enabled) {
      countdown = enabled;
   }

   public static void setHours(int value) {
      hours = value;
   }

   public static void setMinutes(int value) {
      minutes = value;
   }

   public static void resetSeconds() {
      seconds = 59;
   }

   public static void setPosition(int newX, int newY) {
      x = newX;
      y = newY;
   }

   /**
    * Each field is zero-padded to two digits, so 5 and 7 give "05:07", while 123 keeps all three
    * digits.
    */
   private static String formatTime() {
      String firstText = displayFirst < 10 ? ("0" + displayFirst) : String.valueOf(displayFirst);
      String secondText = displaySecond < 10 ? ("0" + displaySecond) : String.valueOf(displaySecond);
      return firstText + ":" + secondText;
   }

   public static void draw() {
      if (HuntGame.currentState == 109) {
         // Only state 109 shifts the clock by GameLoop.nokiaGOffset.
         PanelRenderer.drawTitleBar(x + GameLoop.nokiaGOffset, y, 52);
         font.drawString(formatTime(), x + 26 + GameLoop.nokiaGOffset, y + 12, 3);
      } else {
         PanelRenderer.drawTitleBar(x, y, 52);
         font.drawString(formatTime(), x + 26, y + 12, 3);
      }

   }

   public static void setTickPeriod(int period) {
      tickPeriod = period;
      elapsed = 0;
   }

   /**
    * delta is in the same unit as tickPeriod: with tickPeriod 1000, elapsed 250 and delta 1900,
    * elapsed reaches 2150, two ticks are taken and 150 carries over to the next call.
    */
   public static void update(int delta) {
      elapsed += delta;
      if (countdown) {
         if (elapsed >= tickPeriod) {
            seconds -= elapsed / tickPeriod;
            elapsed %= tickPeriod;
         }

         if (seconds < 0) {
            // Once both minutes and seconds have run out, the display is pinned at 00:00 and the
            // fields are left as they are.
            if (minutes == 0) {
               displayFirst = 0;
               displaySecond = 0;
               return;
            }

            --minutes;
            // Borrowing a minute keeps the seconds that went past zero.
            seconds += 60;
         }

         // in the last seconds the display switches to seconds and fractions
         if (minutes == 0 && seconds < 9) {
            displayFirst = seconds;
            // With tickPeriod 1000, seconds 4 and elapsed 300, this shows "04:07".
            displaySecond = (tickPeriod - elapsed) / 100;
            return;
         }

         displayFirst = minutes;
         displaySecond = seconds;
      } else {
         if (elapsed >= tickPeriod) {
            minutes += elapsed / tickPeriod;
            elapsed %= tickPeriod;
         }

         // Carries whole hours: 125 minutes become 2 more hours and 5 minutes.
         if (minutes >= 60) {
            hours += minutes / 60;
            minutes %= 60;
         }

         displayFirst = hours;
         displaySecond = minutes;
      }

   }

   public static int getHours() {
      return hours;
   }

   public static int getMinutes() {
      return minutes;
   }

   /**
    * In count-up mode this returns hours, and getDisplaySeconds returns minutes.
    */
   public static int getDisplayMinutes() {
      return displayFirst;
   }

   public static int getDisplaySeconds() {
      return displaySecond;
   }
}
