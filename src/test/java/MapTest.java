/*
 * Runs the map states of a hunting day through HuntGame.updateFrame directly, without App. It
 * checks cursor movement, marks, the clock, zone picks, animal placement and movement, lighting,
 * spooking and hover text. frame copies the main loop: key update, state update, drawing, then a
 * change to any nonzero state that was returned. loadMap starts a quick hunt through state 114 and
 * reads LevelScreen's private units array. park puts the cursor and every unit far apart, so each
 * test decides which animal is near. The emulator and the static state carry over between tests,
 * so each test loads a map first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The GPS map of a hunting day: states 107 and 108, LevelScreen and its FieldUnits. */
public class MapTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
      // The one-shot hints would open boxes that take the input: mark them all shown.
      Platform.writeRecord(16, new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
      // Rereads the flags just written so they apply at once.
      ReminderAlert.load();
   }

   @AfterClass
   public static void stop() {
      // Undoes this class's hint setup and leaves any scene before the classes that run next.
      ReminderAlert.clear();
      HuntGame.exitPlayScene();
   }

   /** One frame of a game state as the main class runs it: keys, update, drawing, next state. */
   private static void frame(int ms) {
      SoftKeys.update(ms);
      // A nonzero return names the next state and 0 keeps the current one. Drawing runs before the
      // change, so this frame still shows the old state.
      int next = HuntGame.updateFrame(ms);
      HuntGame.renderScreen();
      if (next != 0) {
         HuntGame.changeState(next);
      }
   }

   private static void press(int keyCode) {
      SoftKeys.handleKey(keyCode, true);
      SoftKeys.handleKey(keyCode, false);
      frame(50);
   }

   /** A quick hunt started as the menu starts it, up to its map loaded (still state 107). */
   private static FieldUnit[] loadMap(int country, int animal) throws Exception {
      // A box left open would take the input, and a scene left running would be in the way, so
      // both are closed before the new hunt.
      MessageBox.visible = false;
      HuntGame.exitPlayScene();
      HuntGame.setGameMode(0);
      HuntGame.setCountryIndex(country);
      HuntGame.setSelectedIndex(animal);
      // Mode 0 with state 114 starts a quick hunt. Six 50 ms frames carry the load to stage 6
      // while the state is still 107.
      HuntGame.changeState(114);
      for (int i = 0; i < 6; i++) {
         frame(50);
      }
      Field units = LevelScreen.class.getDeclaredField("units");
      units.setAccessible(true);
      return (FieldUnit[]) units.get(null);
   }

   /** The cursor in the top-left corner, the animals in a row at the bottom out of its range. */
   private static void park(FieldUnit[] units) {
      // The units sit at x 40, 80, 120 and so on along y 280, far from the cursor at (20,45).
      Platform.setCursorX(20);
      Platform.setCursorY(45);
      for (int i = 0; i < units.length; i++) {
         units[i].setPosition(40 + 40 * i, 280);
      }
   }

   private static String message() throws Exception {
      // Platform keeps the message bar's text in a private static field.
      Field message = Platform.class.getDeclaredField("message");
      message.setAccessible(true);
      return (String) message.get(null);
   }

   /** Puts the cursor on the animal for a short frame; the message bar's text. */
   private static String hover(FieldUnit unit) throws Exception {
      Platform.setCursorX(unit.getX());
      Platform.setCursorY(unit.getY());
      // A short frame refreshes the message while moving the clock as little as possible.
      frame(15);
      return message();
   }

   private static String prompt(int id, FieldUnit unit, boolean withCount) {
      String name = Animal.getName(unit.getType());
      // The string resource is filled with the animal's name and, when withCount is set, its count
      // as well.
      return Platform.format(Platform.getString(id), withCount ? new String[] { name, String.valueOf(unit.getCount()) } : new String[] { name });
   }

   @Test
   public void aQuickHuntLoadsTheMapWhereTheHunterScoutsMarksAndPicksAZone() throws Exception {
      FieldUnit[] units = loadMap(0, 2);
      assertEquals(107, HuntGame.currentState);
      assertEquals(6, LevelScreen.getStage());
      assertFalse(LevelScreen.isLoading());
      // The next frame ends the load: the state becomes 108 with five animals alive.
      frame(50);
      assertEquals(108, HuntGame.currentState);
      assertEquals(5, LevelScreen.countAlive());
      int x = Platform.getCursorX();
      int right = GameLoop.canvas.getKeyCode(Canvas.RIGHT);
      // Right is held down through two 100 ms frames, which moves the cursor 16 pixels, and is
      // released after them.
      SoftKeys.handleKey(right, true);
      frame(100);
      frame(100);
      SoftKeys.handleKey(right, false);
      assertEquals(x + 16, Platform.getCursorX());
      press('1');
      assertEquals(1, LevelScreen.markCount);
      // The clock runs on frame time; after these frames it reads 6:02.
      frame(1000);
      assertEquals(6, GameClock.getHours());
      assertEquals(2, GameClock.getMinutes());
      Platform.setCursorX(units[0].getX());
      Platform.setCursorY(units[0].getY());
      // Fire on the first unit leads to 110. pickZone then builds a zone that contains the cursor
      // and holds that unit's creature with the unit's count.
      press(GameLoop.canvas.getKeyCode(Canvas.FIRE));
      assertEquals(110, HuntGame.currentState);
      Scene zone = LevelScreen.pickZone();
      assertTrue(zone.x <= Platform.getCursorX() && Platform.getCursorX() <= zone.x + zone.width);
      assertTrue(zone.y <= Platform.getCursorY() && Platform.getCursorY() <= zone.y + zone.height);
      assertTrue(zone.creatures.contains(units[0].getCreature()));
      assertEquals(units[0].getCount(), units[0].getCreature().count);
   }

   @Test
   public void theDayEndsAtSixInTheEvening() throws Exception {
      loadMap(0, 2);
      frame(50);
      // From 17:59, a 400 ms frame still leaves state 108 and a further 100 ms frame reaches 112,
      // so the day ends between 400 and 500 ms of frame time.
      GameClock.setHours(17);
      GameClock.setMinutes(59);
      frame(400);
      assertEquals(108, HuntGame.currentState);
      frame(100);
      assertEquals(112, HuntGame.currentState);
   }

   @Test
   public void anAnimalIsPlacedAndWandersInsideItsBoundsAndWhenSpookedRunsOutOfThem() {
      // setBounds and placeRandomly both take x, y, width and height; every random placement must
      // fall inside the box.
      FieldUnit unit = new FieldUnit(1, false);
      unit.setBounds(40, 60, 30, 20);
      for (int i = 0; i < 50; i++) {
         unit.placeRandomly(40, 60, 30, 20);
         assertInside(unit);
      }
      // After reset the unit wanders: 100 half-second updates keep it in bounds and move it at
      // least once.
      unit.reset();
      boolean moved = false;
      for (int i = 0; i < 100; i++) {
         int x = unit.getX();
         unit.update(500);
         assertInside(unit);
         moved |= unit.getX() != x;
      }
      assertTrue(moved);
      assertTrue(unit.isActive());
      // From (65,70), flee makes the unit inactive. x goes to 69 after 60 ms and to 70 after 15 ms
      // more, then stays at 70, just outside the right bound.
      unit.setPosition(65, 70);
      unit.flee();
      assertFalse(unit.isActive());
      unit.update(60);
      assertEquals(69, unit.getX());
      unit.update(15);
      assertEquals(70, unit.getX());
      unit.update(1000);
      assertEquals(70, unit.getX());
      assertFalse(unit.isActive());
   }

   private static void assertInside(FieldUnit unit) {
      // The right and bottom edges are excluded, so x runs from 40 to 69 and y from 60 to 79.
      assertTrue(unit.getX() >= 40 && unit.getX() < 70 && unit.getY() >= 60 && unit.getY() < 80);
   }

   @Test
   public void theLoadFillsFiveSlotsAndAPickNearAnAnimalBringsTwoWanderers() throws Exception {
      FieldUnit[] units = loadMap(1, 3);
      // Types 3, 0 and 1 are placed on coin tosses up to their slot counts, type 2 fills the rest.
      String order = "3012";
      // rank only rises, so the types must appear in the order 3, 0, 1, 2, with repeats allowed;
      // each count must lie from getSpawnMin up to but not including getSpawnMax.
      int rank = 0;
      for (int i = 0; i < units.length; i++) {
         assertNotNull(units[i]);
         int type = units[i].getType();
         assertTrue(order.indexOf('0' + type) >= rank);
         rank = order.indexOf('0' + type);
         assertTrue(units[i].getCount() >= HuntGame.getSpawnMin(type) && units[i].getCount() < HuntGame.getSpawnMax(type));
      }
      frame(50);
      int alive = LevelScreen.countAlive();
      int x = units[0].getX();
      int y = units[0].getY();
      Platform.setCursorX(x);
      Platform.setCursorY(y);
      // A pick at the first unit adds two wanderers, both to the zone and to the alive count, as
      // the zone's last two creatures.
      Vector creatures = LevelScreen.pickZone().creatures;
      assertTrue(creatures.contains(units[0].getCreature()));
      assertEquals(alive + 2, LevelScreen.countAlive());
      for (int i = creatures.size() - 2; i < creatures.size(); i++) {
         Animal wanderer = (Animal) creatures.elementAt(i);
         assertTrue(wanderer.type <= 2);
         // A wanderer's size is three quarters of a roll.
         assertTrue(wanderer.count >= HuntGame.getSpawnMin(wanderer.type) * 3 / 4 && wanderer.count < HuntGame.getSpawnMax(wanderer.type) * 3 / 4);
      }
      // Away from every animal and from the wanderers (left at the cursor) a pick makes one roll.
      park(units);
      // The cursor moves to the corner far from the first unit: x 220 if the unit was left of 120,
      // else 20, and y 310 if it was above 170, else 45.
      Platform.setCursorX(x < 120 ? 220 : 20);
      Platform.setCursorY(y < 170 ? 310 : 45);
      assertTrue(LevelScreen.pickZone().creatures.size() <= 1);
   }

   @Test
   public void animalsLightUpInTheCursorsRangeOrInAMarksSquare() throws Exception {
      FieldUnit[] units = loadMap(0, 2);
      park(units);
      frame(50);
      Platform.setCursorX(160);
      Platform.setCursorY(200);
      // The mark goes at (160,200) while every unit is parked out of reach.
      press('1');
      // With the cursor at (60,100), unit 0 at 20 px is lit and unit 1 at 30 px is not. Near the
      // mark, unit 2 at 12 px is lit and unit 3 at 20 px is not.
      units[0].setPosition(80, 100);
      units[1].setPosition(90, 100);
      units[2].setPosition(172, 200);
      units[3].setPosition(180, 200);
      Platform.setCursorX(60);
      Platform.setCursorY(100);
      frame(50);
      assertTrue(units[0].isRevealed());
      assertFalse(units[1].isRevealed());
      assertTrue(units[2].isRevealed());
      assertFalse(units[3].isRevealed());
      assertFalse(units[4].isRevealed());
      // After four presses in all, markCount equals getMaxMarks.
      for (int i = 0; i < 3; i++) {
         press('1');
      }
      assertEquals(Platform.getMaxMarks(), LevelScreen.markCount);
   }

   @Test
   public void afterTheSpookDelayTheFirstLivingAnimalRunsOffTheBoard() throws Exception {
      FieldUnit[] units = loadMap(0, 2);
      park(units);
      frame(50);
      // A second of frames with nothing lit leaves all five alive.
      frame(1000);
      assertEquals(5, LevelScreen.countAlive());
      // Lighting an animal starts the delay; the first one was shot in a scene.
      hover(units[0]);
      units[0].getCreature().dead = true;
      park(units);
      // After 19000 ms unit 1 is still active; after 1500 ms more it runs. It is the first living
      // unit because unit 0's creature is dead, and unit 2 stays where it is.
      frame(19000);
      assertTrue(units[1].isActive());
      frame(1500);
      assertFalse(units[1].isActive());
      assertTrue(units[2].isActive());
      assertEquals(Platform.getString(570360500), message());
      frame(3000);
      // Three more seconds take the runner off the board, which leaves three alive besides the
      // dead one.
      assertEquals(3, LevelScreen.countAlive());
   }

   @Test
   public void hoverShowsTheSizeOfAnAnimalOnTheMapOrSeenAndOnlyTheNameOfAnUnseenOneRunningOff() throws Exception {
      FieldUnit[] units = loadMap(0, 2);
      park(units);
      frame(50);
      // Unit 1 flees before it is ever hovered, so it runs off unseen.
      units[1].flee();
      assertEquals(prompt(570360271, units[0], true), hover(units[0]));
      assertEquals(prompt(570360249, units[1], false), hover(units[1]));
      // Hovering unit 0 in between changes the message. Unit 1, seen at the earlier hover, now
      // shows its count under a third string.
      hover(units[0]);
      assertEquals(prompt(570360194, units[1], true), hover(units[1]));
   }
}
