/*
 * Drives the game's menus the way a player would, by pressing keys through the Emulator, and
 * checks App.state and HuntGame's fields after each step. Every test starts from the reset in
 * mainMenu. It moves through the menus with choose, or jumps straight into a game state with play.
 * Much of the state is static and shared by all tests in App, HuntGame, Platform and GameLoop.
 * Tests that change a limit, a flag or a stored option set it back before they end, so later tests
 * start from the same values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
   /**
    * Raw key codes handed straight to Emulator.press, unlike FIRE and RIGHT, which are looked up
    * through the canvas.
    */
   private static final int SELECT = -6, BACK = -7;

   @BeforeClass
   public static void start() throws Exception {
      // Runs once for the class, and the state it leaves is shared by every test that follows.
      Emulator.start();
   }

   /** Back to the main menu and HuntGame's first state, as the start-up leaves them. */
   @AfterClass
   public static void stop() {
      HuntGame.changeState(100);
      App.setScreen(18);
   }

   /** Fresh progress (countries 0 and 1, animal 2 unlocked), on the main menu. */
   @Before
   public void mainMenu() {
      HuntGame.resetNewGame();
      App.setScreen(18);
   }

   /**
    * A choice is two steps: Dialog2.select only moves the highlight, as the upsell test shows by
    * reading the item without pressing. The FIRE key then confirms it.
    */
   private static void choose(int item) {
      Dialog2.select(item);
      Emulator.press(GameLoop.canvas.getKeyCode(Canvas.FIRE));
   }

   /** In game mode, HuntGame and App in game state, as a run gets there. */
   private static void play(int mode, int state) {
      // Mode is set before the state, and App.state is set directly so that App and HuntGame agree
      // without going through the menus.
      HuntGame.setGameMode(mode);
      HuntGame.changeState(state);
      App.state = state;
   }

   @Test
   public void quickHuntTakesAnUnlockedCountryAndAnimalToTheMap() {
      choose(1);
      // Country 3 is still locked after the reset, so the screen stays at 19. Country 1 is open
      // and moves on to 20.
      choose(3);
      assertEquals("a locked country is not taken", 19, App.state);
      choose(1);
      assertEquals(20, App.state);
      choose(0);
      assertEquals("a locked animal is not taken", 20, App.state);
      choose(2);
      assertEquals(21, App.state);
      // SELECT on the animal screen (21) starts the hunt with the choices made above: mode 0,
      // country 1, animal 2, and state 107 in both HuntGame and App.
      Emulator.press(SELECT);
      assertEquals(0, HuntGame.getGameMode());
      assertEquals(1, HuntGame.getCountryIndex());
      assertEquals(2, HuntGame.selectedIndex);
      assertEquals(107, HuntGame.currentState);
      assertEquals(107, App.state);
      assertFalse(Dialog2.active);
   }

   @Test
   public void aNewSeasonStartsOnTheMapWithItsTrackersSet() {
      // Both flags are cleared first, so the check at the end can only pass if starting the season
      // set them again.
      Platform.warnFlag = Platform.alertFlag = false;
      choose(0);
      assertEquals(19, App.state);
      choose(0);
      assertEquals(2, HuntGame.getGameMode());
      assertEquals(0, HuntGame.getCountryIndex());
      assertEquals(107, App.state);
      assertTrue(Platform.warnFlag && Platform.alertFlag && Platform.hintFlag);
   }

   @Test
   public void aSavedSeasonContinuesWithTheBriefingOfTheNextDay() {
      // Record 8 is written with a saved season. With this content the first item of the main menu
      // continues the season instead of starting a new one, and leads to round 2.
      Platform.writeRecord(8, new byte[] { 2, 0, 1, 0, 0 });
      choose(0);
      // The move to 53 is checked after a 50 ms frame, not right after the key press.
      Emulator.frame(50);
      assertEquals(53, App.state);
      assertEquals(2, HuntGame.getRoundNumber());
      Emulator.press(BACK);
      assertEquals(18, App.state);
      // After backing out, the same path is taken again, and the briefing's first item enters
      // state 107.
      choose(0);
      Emulator.frame(50);
      choose(0);
      assertEquals(107, HuntGame.currentState);
      assertEquals(107, App.state);
   }

   @Test
   public void theGalleryStartsItsScene() {
      choose(2);
      assertEquals(1, HuntGame.getGameMode());
      assertEquals(110, App.state);
   }

   @Test
   public void exitEndsTheMidlet() {
      choose(6);
      assertEquals(40, App.state);
   }

   @Test
   public void backGoesUpOneLevel() {
      // Items 4, 1, 3 go three screens deep, to 26, with selectedIndex 3. Each BACK then steps up
      // one screen: 26 to 25 to 23, and after a detour to 24, two more to 18. BACK on the main
      // menu stays on 18.
      choose(4);
      choose(1);
      choose(3);
      assertEquals(26, App.state);
      assertEquals(3, HuntGame.selectedIndex);
      Emulator.press(BACK);
      assertEquals(25, App.state);
      Emulator.press(BACK);
      assertEquals(23, App.state);
      choose(0);
      assertEquals(24, App.state);
      Emulator.press(BACK);
      Emulator.press(BACK);
      assertEquals(18, App.state);
      Emulator.press(BACK);
      assertEquals(18, App.state);
   }

   @Test
   public void trophiesBrowseTheCountrysHuntsOrSayThereAreNone() {
      // Country 0 has no recorded hunts, so the trophy screen (22) keeps a Dialog2 up and does not
      // open ResultsMenu.
      choose(3);
      choose(0);
      assertEquals(22, App.state);
      assertTrue(Dialog2.active);
      assertFalse(ResultsMenu.active);
      Emulator.press(BACK);
      // Two hunts of country 1 in record 7: country, flagged, then animal, weight, distance, points.
      Platform.writeRecord(7, new byte[] { 1, 0, 0, 5, 0, 30, 0, 90, 0, 40, 1, 0, 0, 7, 0, 20, 0, 80, 0, 30 });
      // The progress is reloaded after writing record 7, so the two hunts are read in before the
      // trophy menu is opened again.
      HuntGame.loadProgress();
      choose(1);
      assertTrue(ResultsMenu.active);
      // The two hunts are compared by rendering the screen. The first RIGHT changes the picture,
      // and the second brings back the first picture, which shows that browsing wraps around after
      // two hunts.
      int[] first = shot();
      Emulator.press(GameLoop.canvas.getKeyCode(Canvas.RIGHT));
      assertFalse(java.util.Arrays.equals(first, shot()));
      Emulator.press(GameLoop.canvas.getKeyCode(Canvas.RIGHT));
      assertTrue(java.util.Arrays.equals(first, shot()));
      Emulator.press(BACK);
      assertEquals(19, App.state);
      assertFalse(ResultsMenu.active);
   }

   private static int[] shot() {
      // Platform.graphics is pointed at an off-screen image so that App.render draws there. It is
      // left pointing at that image afterwards.
      Image image = Image.createImage(GameLoop.screenWidth, GameLoop.screenHeight);
      Platform.graphics = image.getGraphics();
      App.render();
      int[] pixels = new int[image.getWidth() * image.getHeight()];
      // A scanlength equal to the width reads the whole screen row by row into one array.
      image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      return pixels;
   }

   @Test
   public void theSoundOptionIsKeptAndTheResetClearsTheProgress() throws Exception {
      Platform.soundOn = false;
      // Items 5 and 0 turn sound on from off.
      choose(5);
      choose(0);
      assertTrue(Platform.soundOn);
      Thread task = GameLoop.threads[0];
      // If a task was started in threads[0], it is joined so that its work is done before
      // loadOptions reads the stored options back.
      if (task != null) {
         task.join();
      }
      Platform.soundOn = false;
      GameLoop.loadOptions();
      assertTrue(Platform.soundOn);
      // A saved game is written so that the reset has something to clear. Items 1 and 0 lead to
      // 27, after which no saved game remains.
      Platform.writeRecord(8, new byte[] { 1, 0, 0, 0, 0 });
      choose(1);
      choose(0);
      assertEquals(27, App.state);
      assertFalse(HuntGame.hasSavedGame());
      // Sound is turned off and saved again, so the stored options end where the test found them.
      Platform.soundOn = false;
      GameLoop.saveOptions();
   }

   @Test
   public void pauseResumesTheStateOrQuitsTheRun() {
      play(0, 109);
      // BACK during state 109 opens the pause screen (31). Resuming restores 109 in both places
      // and closes the dialog.
      Emulator.press(BACK);
      assertEquals(31, App.state);
      choose(0);
      assertEquals(109, App.state);
      assertEquals(109, HuntGame.currentState);
      assertFalse(Dialog2.active);
      // An interruption during a frame also opens the pause screen. Quitting from it goes to 18
      // and clears both the interruption and the pending exit.
      HuntGame.interrupted = true;
      Emulator.frame(50);
      assertEquals(31, App.state);
      choose(1);
      assertEquals(18, App.state);
      assertFalse(HuntGame.interrupted || App.pendingExit);
   }

   @Test
   public void resumeDoesNotEnterADayCountingStateAgain() {
      // The day score is set before entering 113. The total is read after entering, and after an
      // interrupt and a resume it must not have grown by the day score again.
      HuntGame.dayScore = 40;
      play(0, 113);
      int total = Platform.totalScore;
      HuntGame.interrupted = true;
      Emulator.frame(50);
      choose(0);
      assertEquals(113, App.state);
      assertEquals(total, Platform.totalScore);
      assertTrue(MessageBox.visible);
   }

   @Test
   public void theDemoLimitStopsTheSeasonAndReturnsToTheFallbackScreen() {
      // With the day limit at 1, SELECT in state 117 opens screen 35. Its first item returns to
      // the main menu (18) while HuntGame stays in 117. The limit goes back to 0, its value from
      // start-up.
      Platform.maxDays = 1;
      HuntGame.unlockCount = 2;
      play(2, 117);
      Emulator.press(SELECT);
      assertEquals(35, App.state);
      choose(0);
      assertEquals(18, App.state);
      assertEquals(117, HuntGame.currentState);
      Platform.maxDays = 0;
   }

   @Test
   public void theDemoLimitOffersTheUpsellOnlyWhenItIsSet() {
      App.setScreen(35);
      // The second item's text depends on featureFlags[0] and upsellUrl together. Both are set for
      // the second check and cleared again after it.
      Dialog2.select(1);
      assertEquals(Platform.getString(570360518), Dialog2.getSelectedItem());
      GameLoop.featureFlags[0] = true;
      GameLoop.upsellUrl = "http://localhost/";
      App.setScreen(35);
      Dialog2.select(1);
      assertEquals(Platform.getString(570360533), Dialog2.getSelectedItem());
      GameLoop.featureFlags[0] = false;
      GameLoop.upsellUrl = null;
   }

   @Test
   public void theCheatOnTheMainMenuUnlocksEverything() {
      GameLoop.cheatsEnabled = true;
      String keys = "256466672";
      // The keys are sent as character codes while cheats are enabled. Afterwards the menu is
      // still on 18, and country 3 and animal 0, locked by the reset, are open.
      for (int i = 0; i < keys.length(); i++) {
         Emulator.press(keys.charAt(i));
      }
      GameLoop.cheatsEnabled = false;
      assertEquals(18, App.state);
      assertTrue(HuntGame.isCountryUnlocked(3) && HuntGame.isAnimalUnlocked(0));
   }
}
