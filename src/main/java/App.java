/**
 * The main class: the start-up, the screens of the menus and the game's states, one tick and one
 * render a frame.
 */
public final class App {
   /** 0..3 the start-up stages, then the screen or game state shown; 40 ends the MIDlet. */
   public static int state;
   /** The screen shown: a screen code, or the game state once play has been entered. */
   public static int screenCode;
   /** A run is over: back at the main menu, HuntGame's scene is let go. */
   public static boolean pendingExit;
   /** The screen is laid out again on the next tick. */
   public static boolean pendingRefresh;
   public static int[][] detailIconIds = new int[][] { { 33555200 }, { 33555201 }, { 33555202 }, { 33555203 }, { 33555204 } };
   public static int[][] summaryIconIds = new int[][] { { 33555210 }, { 33555211 }, { 33555212 }, { 33555213 }, { 33555214 } };
   /** The main menu: season, quick hunt, gallery, trophies, high scores, options, exit. */
   private static final int[] MAIN_MENU = new int[] { 570360510, 570360511, 570360512, 570360513, 570360514, 570360515, 570360516 };
   /** The screens under the main menu. */
   private static final int COUNTRIES = 19, ANIMALS = 20, WEAPON = 21, TROPHIES = 22, SCORES = 23, GALLERY = 24, RECORDS = 25,
         RECORD = 26, OPTIONS = 27, RESET = 28;
   /** The text "back": the right soft key's label and the item that leaves a screen. */
   private static final int BACK_TEXT = 570360518;
   /** The rewards named by achievements 19..22. */
   private static final int[] REWARDS = new int[] { 570360534, 570360535, 570360536, 570360537 };
   /** The main menu entry whose country list is shown: 0 season, 1 quick hunt, 3 trophies. */
   private static int entry;
   /** The country whose trophies are shown. */
   private static int country;
   /** The game state of the last game frame: where a pause resumes. */
   private static int resumeState;

   /**
    * Start-up runs one stage a tick (states 0..3), so a frame is painted between the loads. After
    * that comes a pending layout, then the menus, then either a game frame or the menu keys.
    */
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
         // HuntGame is put in its state 100 before the first screen shows.
         HuntGame.changeState(100);
         if (GameLoop.featureFlags[2]) {
            Platform.maxDays = 1;
         }
         Platform.fallbackSource = 18;
         SoftKeys.leftAltLabel = Platform.getString(570360517).toCharArray();
         SoftKeys.rightAltLabel = Platform.getString(BACK_TEXT).toCharArray();
         // Leaves the start-up states: state becomes 18, the main menu.
         setScreen(18);
         return;
      }
      if (pendingRefresh) {
         pendingRefresh = false;
         // Below 100 the state is a screen code and is laid out again as it stands; in play only
         // an open MessageBox needs a new layout.
         if (state < 100) {
            setScreen(state);
         } else if (MessageBox.visible) {
            MessageBox.relayout();
         }
      }
      Dialog2.update(elapsed);
      ResultsMenu.handleInput();
      if (state >= 100) {
         int code = HuntGame.updateFrame(elapsed);
         // resumeState follows every game frame, so the pause screen (31) goes back to the state
         // last played.
         resumeState = state = HuntGame.currentState;
         // Codes from 100 up are game states to enter; any other non-zero code is a screen to
         // show.
         if (code >= 100) {
            play(code);
         } else if (code != 0) {
            setScreen(code);
         }
         return;
      }
      if (state == 18 && GameLoop.cheatsEnabled) {
         HuntGame.updateCheat();
         if (HuntGame.milestoneReached) {
            HuntGame.milestoneReached = false;
            HuntGame.unlockAllAnimals();
            HuntGame.unlockAllCountries();
         }
         // The 5 key (its own bit 0x8000) belongs to the cheat here; fire and the soft key select.
         if (SoftKeys.wasKeyPressed(0x8000)) {
            return;
         }
      }
      // Confirm is checked first, so it wins when back is pressed in the same tick.
      if (SoftKeys.wasKeyPressed(0x400000) || SoftKeys.wasKeyPressed(16)) {
         confirm(Dialog2.getSelected());
      } else if (SoftKeys.wasKeyPressed(0x200000)) {
         back();
      }
   }

   public static void render() {
      // During start-up only an empty frame is begun, as nothing is laid out yet.
      if (state < 4) {
         Platform.beginFrame();
         return;
      }
      if (state >= 100) {
         HuntGame.renderScreen();
      } else {
         Platform.beginFrame();
      }
      ResultsMenu.draw();
      Dialog2.paint();
   }

   /** Task 0: keeps the options in the background. */
   public static void saveOptions() {
      GameLoop.saveOptions();
   }

   public static int getStateCode(int code) {
      return code;
   }

   /** Enters game state code; screenCode follows after the entry, which reads it (111). */
   private static void play(int code) {
      Dialog2.active = ResultsMenu.active = false;
      // Entered from a menu screen, the run is no longer interrupted; entered from a game state,
      // the flag is left as it was.
      if (state < 100) {
         HuntGame.interrupted = false;
      }
      HuntGame.changeState(code);
      // The state is read back from HuntGame rather than taken from code.
      state = screenCode = HuntGame.currentState;
   }

   /** Shows screen code: its list or card, and the soft keys it takes. */
   public static void setScreen(int code) {
      state = code;
      screenCode = code;
      Dialog2.active = ResultsMenu.active = false;
      // Lists take select and back, the main menu select only, the trophies back only.
      int keys = 6;
      switch (code) {
      case COUNTRIES:
         Dialog2.showAt(names(true), Platform.getString(MAIN_MENU[entry]), Fonts.body, 1);
         break;
      case ANIMALS:
         Dialog2.showAt(names(false), HuntGame.getRegionName(), Fonts.body, 7);
         break;
      case WEAPON:
         Dialog2.showAt(texts(new int[] { 570360522 }), Spinner.getLabelAt(HuntGame.selectedIndex), Fonts.body, 4);
         break;
      case TROPHIES:
         HuntRecord[] hunts = HuntGame.getTopHunts(country);
         // No kills are kept for the country, so a card with back only is shown instead of the
         // record list.
         if (hunts == null) {
            Dialog2.showWithSubtitle(texts(new int[] { BACK_TEXT }), names(true)[country], Platform.getString(570360524), Fonts.body);
         } else {
            ResultsMenu.setItems(hunts);
            keys = 2;
         }
         break;
      case SCORES:
         Dialog2.show(texts(new int[] { 570360512, 570360523 }), Platform.getString(570360514), Fonts.body);
         break;
      case GALLERY:
         int[] scores = HuntGame.getHighScores();
         String[] items = new String[scores.length];
         for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(scores[i]);
         }
         Dialog2.show(items, Platform.getString(570360512), Fonts.body);
         break;
      case RECORDS:
         Dialog2.showAt(names(false), Platform.getString(570360523), Fonts.body, 3);
         break;
      case RECORD:
         Dialog2.showAt(texts(new int[] { BACK_TEXT }), HuntGame.getAnimalName(), Fonts.body, 6);
         break;
      case OPTIONS:
         Dialog2.showAt(texts(new int[] { 570360525, 570360526 }), Platform.getString(570360515), Fonts.body, 2);
         break;
      case RESET:
         Dialog2.showWithSubtitle(texts(new int[] { 570360528, BACK_TEXT }), Platform.getString(570360526), Platform.getString(570360527), Fonts.body);
         break;
      case 31:
         Dialog2.show(texts(new int[] { 570360530, 570360531 }), Platform.getString(570360529), Fonts.body);
         break;
      case 35:
         // The upsell URL is offered, second, when it is set.
         boolean upsell = GameLoop.featureFlags[0] && GameLoop.upsellUrl != null;
         Dialog2.showWithSubtitle(texts(upsell ? new int[] { BACK_TEXT, 570360533 } : new int[] { BACK_TEXT }), null, Platform.getString(570360532), Fonts.body);
         break;
      case 53:
         // The day line takes the round number, the number of rounds and the target score, in that
         // order.
         String[] day = new String[] { String.valueOf(HuntGame.getRoundNumber()), String.valueOf(HuntGame.getMaxRounds()), String.valueOf(HuntGame.getTargetScore()) };
         String title = Platform.format(Platform.getString(570360520), new String[] { HuntGame.getRegionName(), HuntGame.getAnimalName() });
         Dialog2.showAt(new String[] { Platform.format(Platform.getString(570360521), day) }, title, Fonts.body, 5);
         break;
      default:
         // 18, and any code without a screen of its own (14, HuntGame's 106): the main menu.
         state = screenCode = 18;
         // The quit run's scene is let go here, once, on reaching the main menu.
         if (pendingExit) {
            HuntGame.exitPlayScene();
            pendingExit = false;
         }
         Dialog2.showSimple(texts(MAIN_MENU));
         keys = 4;
      }
      SoftKeys.updateLabels(keys);
   }

   /** The confirm key on screen state, item i selected. */
   private static void confirm(int i) {
      switch (state) {
      case 18:
         entry = i;
         // Season with a saved game resumes it; without one it falls through to the country list.
         if (i == 0 && HuntGame.hasSavedGame()) {
            HuntGame.setGameMode(2);
            play(115);
         } else if (i == 2) {
            HuntGame.setGameMode(1);
            play(110);
         } else if (i == 6) {
            state = 40;
         } else {
            // Entries 0, 1 and 3 lead to the country list, and entry keeps which one for confirm
            // there.
            setScreen(i == 4 ? SCORES : i == 5 ? OPTIONS : COUNTRIES);
         }
         return;
      case COUNTRIES:
         // A locked country takes no confirm, and the list stays as it is.
         if (!HuntGame.isCountryUnlocked(i)) {
            return;
         }
         if (entry == 3) {
            country = i;
            setScreen(TROPHIES);
            return;
         }
         HuntGame.setCountryIndex(i);
         if (entry == 1) {
            HuntGame.setGameMode(0);
            setScreen(ANIMALS);
            return;
         }
         HuntGame.setGameMode(2);
         HuntGame.startNewRun();
         Platform.hintFlag = Platform.warnFlag = Platform.alertFlag = true;
         play(114);
         return;
      case ANIMALS:
         if (HuntGame.isAnimalUnlocked(i)) {
            HuntGame.setSelectedIndex(i);
            setScreen(WEAPON);
         }
         return;
      case WEAPON:
         play(114);
         return;
      case SCORES:
         setScreen(i == 0 ? GALLERY : RECORDS);
         return;
      case RECORDS:
         HuntGame.setSelectedIndex(i);
         setScreen(RECORD);
         return;
      case OPTIONS:
         if (i == 0) {
            Platform.soundOn = !Platform.soundOn;
            // The options are kept on task 0's thread, not on the game thread.
            startTask(0);
         } else {
            setScreen(RESET);
         }
         return;
      case RESET:
         if (i == 0) {
            HuntGame.resetNewGame();
         }
         setScreen(OPTIONS);
         return;
      case 53:
         play(107);
         return;
      case 31:
         if (i == 1) {
            // Main menu: the run is quit.
            HuntGame.interrupted = MessageBox.visible = false;
            pendingExit = true;
            setScreen(18);
         } else {
            back();
         }
         return;
      case 35:
         if (i == 1) {
            // The URL is put into taskArgs before the thread starts.
            GameLoop.taskArgs = new Object[] { GameLoop.upsellUrl };
            startTask(2);
         } else {
            back();
         }
         return;
      default:
         // The read-only screens: confirm leaves them as back does.
         back();
      }
   }

   /** The back key on screen state: up one level; the pause resumes. */
   private static void back() {
      switch (state) {
      // The main menu has no level above it.
      case 18:
         return;
      case ANIMALS:
      case TROPHIES:
         setScreen(COUNTRIES);
         return;
      case WEAPON:
         setScreen(ANIMALS);
         return;
      case GALLERY:
      case RECORDS:
         setScreen(SCORES);
         return;
      case RECORD:
         setScreen(RECORDS);
         return;
      case RESET:
         setScreen(OPTIONS);
         return;
      case 35:
         setScreen(Platform.fallbackScreen);
         return;
      case 31:
         if (resumeState == 107 || resumeState == 110 || resumeState == 112 || resumeState == 113 || resumeState == 116) {
            // Their entries load the scene or count the day: the state goes on as it was left.
            HuntGame.interrupted = Dialog2.active = false;
            state = screenCode = resumeState;
            SoftKeys.updateLabels(resumeState > 110 ? 1 : 0);
         } else {
            // Other states are entered again through play, which runs their entry.
            play(resumeState);
         }
         return;
      default:
         // Every other screen, the options and scores among them, goes back to the main menu.
         setScreen(18);
      }
   }

   /** Runs GameLoop task type on its own thread: 0 keeps the options, 2 opens the upsell URL. */
   private static void startTask(int type) {
      // Set before the thread starts, because GameCanvas.run compares its thread with
      // threads[taskType] to choose the task.
      GameLoop.taskType = type;
      (GameLoop.threads[type] = new Thread(GameLoop.canvas)).start();
   }

   private static String[] texts(int[] ids) {
      String[] texts = new String[ids.length];
      for (int i = 0; i < texts.length; i++) {
         texts[i] = Platform.getString(ids[i]);
      }
      return texts;
   }

   /** The names of the four countries or the five animals, read through HuntGame's picks, which are kept. */
   private static String[] names(boolean countries) {
      // Reading each name moves HuntGame's country and animal picks, so both are put back before
      // returning.
      int country = HuntGame.getCountryIndex();
      int animal = HuntGame.selectedIndex;
      String[] names = new String[countries ? 4 : 5];
      for (int i = 0; i < names.length; i++) {
         if (countries) {
            HuntGame.setCountryIndex(i);
            names[i] = HuntGame.getRegionName();
         } else {
            HuntGame.setSelectedIndex(i);
            names[i] = HuntGame.getAnimalName();
         }
      }
      HuntGame.setCountryIndex(country);
      HuntGame.setSelectedIndex(animal);
      return names;
   }

   /** The reward named by achievement n, 19..22. */
   public static String getMessage(int n) {
      // An n outside 19..22 throws ArrayIndexOutOfBoundsException.
      return Platform.getString(REWARDS[n - 19]);
   }

   /** The line under the lists: the hunter's points of all days. */
   public static String getSubtitle() {
      return Platform.format(Platform.getString(570360519), new String[] { String.valueOf(Platform.totalScore) });
   }
}
