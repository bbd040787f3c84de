/*
 * Drives the booted game through a season's hunting day frame by frame. It checks the states at
 * the end of the day, the route saved in record 8, and the top-hunt and high-score tables that
 * loadProgress reads back. Every test shares the one emulator and the static game state, so
 * mainMenu returns App and HuntGame to the main menu after each test. The helpers build on each
 * other: frames runs Emulator.frame and then App.render, press adds a render after its key frame,
 * choose selects a dialog item and confirms it, and until runs frames until a state is reached.
 * call reaches private HuntGame methods by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The end of a hunting day, the season's route and the records kept across restarts. */
public class DayTest {
   /**
    * Key code sent by press and choose to confirm message boxes and dialog items.
    */
   private static final int SELECT = -6;

   @BeforeClass
   public static void start() throws Exception {
      // Emulator.start boots only on its first call, so every test class after the first reuses
      // the same running game.
      Emulator.start();
   }

   @After
   public void mainMenu() {
      // Leaves any play scene and hides a box that a failed test may have left open. It then puts
      // HuntGame in state 100 and App on screen 18, the screen Emulator waited for at boot.
      HuntGame.exitPlayScene();
      MessageBox.visible = false;
      HuntGame.changeState(100);
      App.setScreen(18);
   }

   /** Frames as the game loop runs them: keys, App.tick, drawing. */
   private static void frames(int n, int ms) {
      for (int i = 0; i < n; i++) {
         Emulator.frame(ms);
         App.render();
      }
   }

   private static void until(int state, int ms) {
      // The cap of 2000 frames makes a state that is never reached fail the assertion below
      // instead of hanging; at 500 ms a frame that is up to 1000 s of game time.
      for (int i = 0; i < 2000 && App.state != state; i++) {
         frames(1, ms);
      }
      assertEquals(state, App.state);
   }

   private static void press(int keyCode) {
      Emulator.press(keyCode);
      // Emulator.press has already run the frame that sees the key, so only the drawing is left to
      // do.
      App.render();
   }

   private static void choose(int item) {
      // The dialog's selection is moved first; the select key then confirms that item.
      Dialog2.select(item);
      press(SELECT);
   }

   /** Fresh progress with every hint seen; a new season in country 0 from the main menu, on its map. */
   private static FieldUnit[] newSeason() throws Exception {
      HuntGame.resetNewGame();
      // ReminderAlert.load must reread record 16 after the write, or the old hint flags stay in
      // memory.
      Platform.writeRecord(16, new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
      ReminderAlert.load();
      App.setScreen(18);
      // Two first-item choices lead from the main menu into the new season; until then waits for
      // state 108, the map.
      choose(0);
      choose(0);
      until(108, 50);
      // LevelScreen holds its units in a private static field, so get(null) reads it with no
      // instance.
      Field units = LevelScreen.class.getDeclaredField("units");
      units.setAccessible(true);
      return (FieldUnit[]) units.get(null);
   }

   /** The clock to 17:59; the day ends at 18:00 with its box, closed with the select key. */
   private static void endDay() {
      // One game minute before the end; until steps 500 ms frames to state 112, whose box the two
      // presses then close.
      GameClock.setHours(17);
      GameClock.setMinutes(59);
      until(112, 500);
      assertTrue(MessageBox.visible);
      press(SELECT);
      press(SELECT);
   }

   @Test
   public void aSeasonDayEndsAtSixWithItsTrophiesAndItsSummaryAndAFailedDayOffersARetry() throws Exception {
      FieldUnit[] units = newSeason();
      // The first unit lies under the cursor, so select leaves the map for state 109; ten frames
      // follow before the scope is set up.
      Platform.setCursorX(units[0].getX());
      Platform.setCursorY(units[0].getY());
      press(SELECT);
      until(109, 50);
      frames(10, 50);
      // The hunted animal stands in the scope, the others of the zone well aside.
      for (int i = 0; i < HuntWorld.creatures.length; i++) {
         HuntWorld.creatures[i].bearing = 90000;
      }
      Animal deer = units[0].getCreature();
      deer.bearing = 0;
      deer.distance = 60;
      deer.pace = 0;
      // FIRE's key code depends on the device, so the canvas maps it. The deer is dead only after
      // the second press, which comes five frames after the first.
      int fire = GameLoop.canvas.getKeyCode(Canvas.FIRE);
      press(fire);
      frames(5, 50);
      press(fire);
      assertTrue(deer.dead);
      until(108, 50);
      // Back on the map, the day counts one kill and the shot animal's unit reports dead.
      assertEquals(1, HuntGame.getDayKills());
      assertTrue(units[0].isDead());
      endDay();
      // A day with a hunt stops at 118 with ResultsMenu open; select closes it into 113, the
      // summary box with a positive day score.
      assertEquals(118, App.state);
      assertTrue(ResultsMenu.active);
      press(SELECT);
      assertEquals(113, App.state);
      assertFalse(ResultsMenu.active);
      assertTrue(MessageBox.visible);
      assertTrue(HuntGame.dayScore > 0);
      HuntRecord[] top = HuntGame.getTopHunts(0);
      // The deer's count is stored as the animal of country 0's best hunt.
      assertEquals(deer.count, top[0].animal);
      // Short of the target, the day fails.
      HuntGame.dayScore = HuntGame.getTargetScore() - 1;
      // One point short of the target sends the day to 119 with nothing written to record 8; its
      // first choice retries into 53 at round 1.
      press(SELECT);
      press(SELECT);
      assertEquals(119, App.state);
      assertNull(Platform.readRecord(8));
      choose(0);
      assertEquals(53, App.state);
      assertEquals(1, HuntGame.getRoundNumber());
   }

   @Test
   public void aPassedDayIsSavedAndTheSeasonContinuesThereAfterARestart() throws Exception {
      newSeason();
      endDay();
      // No hunts that day: 118 goes straight on to the summary.
      assertEquals(113, App.state);
      // A score exactly equal to the target counts as a pass, so the day is saved.
      HuntGame.dayScore = HuntGame.getTargetScore();
      press(SELECT);
      press(SELECT);
      assertEquals(53, App.state);
      // Round 2 of animal 2 (route step 0) in country 0, level and stage 0.
      assertArrayEquals(new byte[] { 2, 0, 0, 0, 0 }, Platform.readRecord(8));
      // Round, country and selected index are overwritten so that loadProgress has to restore them
      // from record 8: round 2, country 0, index 2.
      HuntGame.roundNumber = 1;
      HuntGame.setCountryIndex(3);
      HuntGame.setSelectedIndex(0);
      HuntGame.loadProgress();
      App.setScreen(18);
      // Continuing from the main menu lands on 53 with the restored progress; the next choice
      // enters 107, where the map loads.
      choose(0);
      frames(1, 50);
      assertEquals(53, App.state);
      assertEquals(2, HuntGame.getRoundNumber());
      assertEquals(0, HuntGame.getCountryIndex());
      assertEquals(2, HuntGame.selectedIndex);
      choose(0);
      assertEquals(107, App.state);
   }

   @Test
   public void theLastDayOfAnAnimalUnlocksTheNextOfTheRouteAndKeepsIt() throws Exception {
      newSeason();
      // At the last round a passed day finishes the animal. The selected index goes back to 0, and
      // record 8 then holds round 1 at route step 1.
      HuntGame.roundNumber = HuntGame.getMaxRounds();
      endDay();
      HuntGame.dayScore = HuntGame.getTargetScore();
      press(SELECT);
      press(SELECT);
      assertEquals(53, App.state);
      assertEquals(0, HuntGame.selectedIndex);
      assertArrayEquals(new byte[] { 1, 0, 1, 0, 0 }, Platform.readRecord(11));
      assertArrayEquals(new byte[] { 1, 1, 0, 0, 0 }, Platform.readRecord(8));
   }

   private static Object call(String name, Class type, Object arg) throws Exception {
      // Looks up a one-argument HuntGame method, even a private one, and invokes it on null
      // because it is static; a primitive result comes back boxed.
      Method method = HuntGame.class.getDeclaredMethod(name, new Class[] { type });
      method.setAccessible(true);
      return method.invoke(null, new Object[] { arg });
   }

   /**
    * Every record has animal 400 and 90 points, so only the total (weight plus distance) separates
    * them.
    */
   private static HuntRecord hunt(int country, int weight, int distance) {
      HuntRecord h = new HuntRecord();
      h.country = country;
      h.animal = 400;
      h.weight = weight;
      h.distance = distance;
      h.points = 90;
      h.total = weight + distance;
      return h;
   }

   @Test
   public void aCountryKeepsItsThreeBestHuntsBestTotalFirstAcrossARestart() throws Exception {
      HuntGame.resetNewGame();
      // Country 1 gets the totals 80, 120, 80, 140 and 80. The table keeps 140, 120 and the first
      // 80 (distance 60); the later 80s fall off.
      call("recordTopHunt", HuntRecord.class, hunt(1, 20, 60));
      call("recordTopHunt", HuntRecord.class, hunt(1, 30, 90));
      call("recordTopHunt", HuntRecord.class, hunt(1, 25, 55));
      call("recordTopHunt", HuntRecord.class, hunt(1, 40, 100));
      // A tie goes after the hunt already kept.
      call("recordTopHunt", HuntRecord.class, hunt(1, 30, 50));
      call("recordTopHunt", HuntRecord.class, hunt(2, 20, 40));
      // loadProgress rereads the stored tables, so the assertions check what a restart would see.
      HuntGame.loadProgress();
      HuntRecord[] top = HuntGame.getTopHunts(1);
      assertEquals(3, top.length);
      assertEquals(140, top[0].total);
      assertEquals(120, top[1].total);
      assertEquals(30, top[1].weight);
      assertEquals(80, top[2].total);
      assertEquals(60, top[2].distance);
      // Country 2 has one hunt. Country 0 has none, and getTopHunts returns null for it, not an
      // empty array.
      assertEquals(1, HuntGame.getTopHunts(2).length);
      assertNull(HuntGame.getTopHunts(0));
   }

   @Test
   public void aHighScoreGoesInOrderOfTenAndOnlyANewBestIsTheTopScore() throws Exception {
      HuntGame.resetNewGame();
      // Only 300 on an empty table and then 500 return true. 100 and an equal 300 also enter the
      // list, which stays in descending order and is padded with zeros to ten.
      assertEquals(Boolean.TRUE, call("recordHighScore", Integer.TYPE, new Integer(300)));
      assertEquals(Boolean.FALSE, call("recordHighScore", Integer.TYPE, new Integer(100)));
      assertEquals(Boolean.FALSE, call("recordHighScore", Integer.TYPE, new Integer(300)));
      assertEquals(Boolean.FALSE, call("recordHighScore", Integer.TYPE, new Integer(0)));
      assertEquals(Boolean.TRUE, call("recordHighScore", Integer.TYPE, new Integer(500)));
      HuntGame.loadProgress();
      int[] scores = HuntGame.getHighScores();
      assertEquals(10, scores.length);
      assertArrayEquals(new int[] { 500, 300, 300, 100, 0, 0, 0, 0, 0, 0 }, scores);
   }

   @Test
   public void aHintShowsOnceEvenAfterARestartUntilTheProgressIsReset() {
      HuntGame.resetNewGame();
      HuntGame.setGameMode(2);
      // After show, a 1000 ms tick opens the box the first time. Once load has reread the seen
      // flags the same hint stays hidden, until resetNewGame clears the flags.
      ReminderAlert.show(4);
      ReminderAlert.tick(1000);
      assertTrue(MessageBox.visible);
      MessageBox.visible = false;
      ReminderAlert.load();
      ReminderAlert.show(4);
      ReminderAlert.tick(1000);
      assertFalse(MessageBox.visible);
      HuntGame.resetNewGame();
      ReminderAlert.show(4);
      ReminderAlert.tick(1000);
      assertTrue(MessageBox.visible);
   }
}
