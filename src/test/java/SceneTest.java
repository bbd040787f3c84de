/*
 * Plays hunting scenes without App or the menus. step repeats App's frame order: keys,
 * HuntGame.updateFrame, a state change when one is returned, then drawing. play builds a Scene
 * from the given animals, starts HuntWorld, runs the loading steps until the world is ready,
 * enters state 109, and then places each animal where the test wants it. shoot and frames act like
 * the hunter on top of that. Kills, points, misses and round results are then read back from
 * HuntWorld and HuntGame. The teardown leaves the scene and restores mode 0 and state 100 for the
 * classes that run after this one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SceneTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
   }

   @AfterClass
   public static void leave() {
      HuntGame.exitPlayScene();
      MessageBox.visible = false;
      HuntGame.setGameMode(0);
      HuntGame.changeState(100);
   }

   /** One frame of the game's states as App runs them: keys, update, the next state, drawing. */
   private static void step(int ms) {
      SoftKeys.update(ms);
      int next = HuntGame.updateFrame(ms);
      // Only returns from 100 to 119 are treated as a new state. Any other value leaves the state
      // as it is.
      if (next >= 100 && next < 120) {
         HuntGame.changeState(next);
      }
      HuntGame.renderScreen();
   }

   private static void press(int keyCode) {
      // Both the key-down and the key-up are sent before the frame, so the frame sees a completed
      // press.
      SoftKeys.handleKey(keyCode, true);
      SoftKeys.handleKey(keyCode, false);
      step(50);
   }

   private static int fire() {
      return GameLoop.canvas.getKeyCode(Canvas.FIRE);
   }

   /** Frames of ms while the scene plays; a hint box that opens is closed as the hunter would. */
   private static void frames(int n, int ms) {
      // The loop stops as soon as the state leaves 109, so no frames run in the state that
      // follows. A visible hint box is closed with a fire press, which is a 50 ms frame, instead
      // of being played through.
      for (int i = 0; i < n && HuntGame.currentState == 109; i++) {
         if (MessageBox.visible) {
            press(fire());
         }
         else {
            step(ms);
         }
      }
   }

   /** Fire raises the scope; once it is up, fire shoots. */
   private static void shoot() {
      // Five 50 ms frames give the scope time to come up between the two presses.
      press(fire());
      frames(5, 50);
      press(fire());
   }

   private static Animal creature(boolean flagged, int count) {
      Animal a = new Animal(1, flagged);
      a.count = count;
      return a;
   }

   /**
    * Plays a scene of the creatures in mode 0 (a quick hunt) or 1 (the gallery), loaded as state
    * 110 loads it; then each creature stands as at[i] says: distance, weight, bearing in degrees.
    */
   private static void play(int mode, Animal[] animals, int[][] at) {
      // Mode 1 (the gallery) starts the clock at 0:00, counting down in 1000 ms ticks. Mode 0
      // starts it at 6:00, not counting down, in 500 ms ticks.
      HuntGame.setGameMode(mode);
      HuntGame.setCountryIndex(0);
      HuntGame.setSelectedIndex(2);
      HuntGame.resetSceneState();
      Platform.setLevel(0);
      GameClock.reset();
      GameClock.setHours(mode == 1 ? 0 : 6);
      GameClock.setMinutes(0);
      GameClock.resetSeconds();
      GameClock.setTickPeriod(mode == 1 ? 1000 : 500);
      GameClock.setCountdown(mode == 1);
      Scene scene = new Scene();
      scene.creatures = new Vector();
      for (int i = 0; i < animals.length; i++) {
         scene.creatures.addElement(animals[i]);
      }
      HuntWorld.startWorld(scene, mode, 2, GameLoop.screenWidth);
      // updateWorld runs in 50 ms steps for as long as isWorldDone reports true. State 109 is
      // entered once it reports false.
      while (HuntWorld.isWorldDone()) {
         HuntWorld.updateWorld(50);
      }
      HuntGame.changeState(109);
      frames(5, 50);
      // The animals are placed after the first frames, so positions set during loading do not
      // override them. A pace of 0 keeps them from moving, and bearings are given in thousandths
      // of a degree.
      for (int i = 0; i < animals.length; i++) {
         animals[i].distance = at[i][0];
         animals[i].weight = at[i][1];
         animals[i].bearing = at[i][2] * 1000;
         animals[i].pace = 0;
      }
   }

   @Test
   public void aShotKillsTheAnimalInTheScopeAndTheHuntGoesBackToTheMapWithIt() {
      Animal deer = creature(true, 1000);
      play(0, new Animal[] { deer }, new int[][] { { 100, 25, 0 } });
      int dayKills = HuntGame.getDayKills();
      shoot();
      assertTrue(deer.dead);
      HuntRecord record = HuntWorld.getHunts()[0];
      assertEquals(0, record.country);
      assertTrue(record.flagged);
      // The animal field of the record holds the creature's count, here 1000.
      assertEquals(1000, record.animal);
      assertEquals(25, record.weight);
      assertEquals(100, record.distance);
      assertEquals(125, record.total);
      // base 25 + 1000 / 10, extra 100 / 10, bonus half the base
      assertEquals(125 + 10 + 62, record.points);
      // 60 frames of 50 ms let the scene end. The round's result is 3, and the day's kills go up
      // by one.
      frames(60, 50);
      assertEquals(107, HuntGame.currentState);
      assertEquals(3, HuntWorld.round.getResult());
      assertEquals(dayKills + 1, HuntGame.getDayKills());
   }

   @Test
   public void theGalleryLoadsCountsDownToItsEndAndItsScoreGoesToTheHighScores() {
      HuntGame.setGameMode(1);
      HuntGame.changeState(110);
      int stages = 0;
      // Loading is capped at 20 steps, and the stage count must stay 6 throughout. It must end in
      // 109 with five creatures.
      while (HuntGame.currentState == 110 && stages++ < 20) {
         assertEquals(6, HuntWorld.getStageCount());
         step(50);
      }
      assertEquals(109, HuntGame.currentState);
      assertEquals(5, HuntWorld.creatures.length);
      frames(5, 50);
      Animal target = HuntWorld.creatures[0];
      target.bearing = 0;
      target.pace = 0;
      shoot();
      assertEquals(1, HuntWorld.getKills());
      // 200 frames of 500 ms run far longer than the countdown. The scene ends in 111 with the
      // clock at 0:00.
      frames(200, 500);
      assertEquals(111, HuntGame.currentState);
      assertEquals(0, GameClock.getDisplayMinutes());
      assertEquals(0, GameClock.getDisplaySeconds());
      assertTrue(HuntWorld.getScore() > 0);
      int[] scores = HuntGame.getHighScores();
      int at = 0;
      // The search stops at the last slot, so the check below fails if the score is in no slot of
      // the table.
      while (at < scores.length - 1 && scores[at] != HuntWorld.getScore()) {
         at++;
      }
      assertEquals(HuntWorld.getScore(), scores[at]);
      assertTrue(HuntWorld.isWorldDone());
   }

   @Test
   public void aShotKillsOnlyTheNearestAnimalInItsBoxWithinTheWeaponsRangeAndStrength() {
      Animal far = creature(false, 400);
      Animal near = creature(false, 400);
      Animal aside = creature(false, 400);
      // near (60 m) and far (120 m) are both in the scope at bearing 0, and only the nearer one
      // dies. aside, at 30 degrees, is outside the box. Both survivors flee, and the kill means no
      // miss is counted.
      play(0, new Animal[] { far, near, aside }, new int[][] { { 120, 30, 0 }, { 60, 30, 0 }, { 80, 30, 30 } });
      shoot();
      assertTrue(near.dead);
      assertFalse(far.dead);
      assertFalse(aside.dead);
      assertTrue(far.fleeing && aside.fleeing);
      assertEquals(0, HuntWorld.getMisses());

      Animal beyond = creature(false, 400);
      // A lone animal at 470 m, weight 20, survives the shot, and one miss is counted.
      play(0, new Animal[] { beyond }, new int[][] { { 470, 20, 0 } });
      shoot();
      assertFalse(beyond.dead);
      assertEquals(1, HuntWorld.getMisses());

      // strength x metres left of the range against ten times the weight
      assertTrue(HuntWorld.kills(3, 480, 100, 30));
      assertFalse(HuntWorld.kills(3, 480, 400, 30));
      assertFalse(HuntWorld.kills(6, 220, 230, 1));
   }

   @Test
   public void theWeaponSwaysOnACircleOfThreePixels() {
      Spinner weapon = new Spinner(GameLoop.screenWidth, GameLoop.screenHeight);
      int widest = 0;
      // Over 36 updates the offset never leaves the circle x² + y² ≤ 9, and x reaches ±3 at least
      // once.
      for (int i = 0; i < 36; i++) {
         weapon.update();
         assertTrue(weapon.getPosX() * weapon.getPosX() + weapon.getPosY() * weapon.getPosY() <= 9);
         widest = Math.max(widest, Math.abs(weapon.getPosX()));
      }
      assertEquals(3, widest);
      weapon.release();
   }

   @Test
   public void anEmptyMagazineTakesNoShotUntilItHasReloaded() throws Exception {
      play(1, new Animal[0], new int[0][]);
      shoot();
      for (int i = 0; i < 4; i++) {
         press(fire());
      }
      // four rounds: the fifth press finds the magazine empty
      assertEquals(4, HuntWorld.getMisses());
      // Thirty real sleeps of 100 ms, each followed by a frame, give the reload about three
      // seconds of wall time as well as frame time. After that, the next press is a shot and
      // counts a fifth miss.
      for (int i = 0; i < 30; i++) {
         Thread.sleep(100);
         frames(1, 50);
      }
      press(fire());
      assertEquals(5, HuntWorld.getMisses());
   }

   @Test
   public void aHuntEndsWithItsResultWhenNoAnimalIsLeftOrWhenTheHunterGoesBackToTheMap() {
      Animal fled = creature(false, 400);
      // At 30 degrees the animal is outside the scope. The shot misses, it flees until it is gone,
      // and the result is 0.
      play(0, new Animal[] { fled }, new int[][] { { 80, 30, 30 } });
      shoot();
      frames(60, 500);
      assertEquals(107, HuntGame.currentState);
      assertTrue(fled.gone);
      assertEquals(0, HuntWorld.round.getResult());

      Animal shot = creature(false, 400);
      Animal away = creature(false, 400);
      // Killing the animal at bearing 0 while the one at 40 degrees gets away gives result 1.
      play(0, new Animal[] { shot, away }, new int[][] { { 80, 30, 0 }, { 80, 30, 40 } });
      shoot();
      frames(60, 500);
      assertEquals(107, HuntGame.currentState);
      assertEquals(1, HuntWorld.round.getResult());

      play(0, new Animal[] { creature(false, 400) }, new int[][] { { 80, 30, 0 } });
      // -6 is the key code MenuTest calls SELECT. Here it ends the round at once, back in 107,
      // with result 0.
      press(-6);
      assertEquals(107, HuntGame.currentState);
      assertTrue(HuntWorld.round.isOver());
      assertEquals(0, HuntWorld.round.getResult());
   }

   @Test
   public void theRoundsFiguresAddUpItsKillsPointsBonusesAndMisses() {
      Animal flagged = creature(true, 500);
      Animal plain = creature(false, 300);
      // Both animals are at bearing 0, so the nearer flagged one (50 m) is hit first. Base points
      // are weight plus count/10 (30 + 50 = 80 and 20 + 30 = 50), and extra points are distance/10
      // (5 and 6). The bonus is half of the flagged animal's 80. The third fire press finds
      // nothing left in the scope and is the one miss.
      play(1, new Animal[] { flagged, plain }, new int[][] { { 50, 30, 0 }, { 60, 20, 0 } });
      shoot();
      press(fire());
      press(fire());
      assertTrue(flagged.dead && plain.dead);
      assertEquals(2, HuntWorld.getKills());
      assertEquals(80 + 50, HuntWorld.getPointsBase());
      assertEquals(5 + 6, HuntWorld.getPointsExtra());
      assertEquals(40, HuntWorld.getBonusPoints());
      assertEquals(1, HuntWorld.getBonusKills());
      assertEquals(130 + 11 + 40, HuntWorld.getScore());
      assertEquals(1, HuntWorld.getMisses());
   }
}
