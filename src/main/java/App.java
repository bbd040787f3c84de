/**
 * The main class: the start-up, the screens of the menus and the game's states, one tick and one
 * render a frame.
 */
public final class App {
   /** 0..3 the start-up stages, then the screen or game state shown; 40 ends the MIDlet. */
   public static int state;
   public static int screenCode;
   public static boolean pendingExit;
   public static boolean pendingRefresh;
   public static int[][] detailIconIds = new int[][] { { 33555200 }, { 33555201 }, { 33555202 }, { 33555203 }, { 33555204 } };
   public static int[][] summaryIconIds = new int[][] { { 33555210 }, { 33555211 }, { 33555212 }, { 33555213 }, { 33555214 } };
   /** The main menu: season, quick hunt, gallery, trophies, high scores, options, exit. */
   private static final int[] MAIN_MENU = new int[] { 570360510, 570360511, 570360512, 570360513, 570360514, 570360515, 570360516 };

   public static void tick(int elapsed) {
      switch (state) {
      case 0:
         GameLoop.loadSettings(false);
         PanelRenderer.loadLayout();
         state = 1;
         return;
      case 1:
         Dialog2.initLayout();
         ResultsMenu.layout();
         state = 2;
         return;
      case 2:
         GameLoop.loadOptions();
         ReminderAlert.load();
         state = 3;
         return;
      case 3:
         HuntGame.changeState(100);
         if (GameLoop.featureFlags[2]) {
            Platform.maxDays = 1;
         }
         Platform.fallbackSource = 18;
         setScreen(18);
         return;
      }
      Dialog2.update(elapsed);
   }

   public static void render() {
      if (state < 4) {
         Platform.beginFrame();
         return;
      }
      Platform.beginFrame();
      Dialog2.paint();
   }

   /** Task 0: keeps the options in the background. */
   public static void update() {
      GameLoop.saveOptions();
   }

   public static int getStateCode(int code) {
      return code;
   }

   public static void setScreen(int code) {
      state = code;
      screenCode = code;
      String[] items = new String[MAIN_MENU.length];
      for (int i = 0; i < items.length; i++) {
         items[i] = Platform.getString(MAIN_MENU[i]);
      }
      Dialog2.showSimple(items);
      SoftKeys.updateLabels(1);
   }

   public static String getMessage(int n) {
      return null;
   }

   public static String getSubtitle() {
      return null;
   }
}
