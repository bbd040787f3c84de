/*
 * Checks the Platform services the game relies on, one area per test: the record store, saved
 * progress and best scores, timers, the string table and its formatting, BitmapFont line wrapping,
 * cursor movement, and Sprite measuring and reversing. Only the tests that clear records or timers
 * start from a clean state. The others work on whatever the Emulator start left behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine rules the game's jobs rest on. */
public class PlatformTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
   }

   @Test
   public void recordsAreKeptReadBackAndCleared() {
      // A second write replaces the record; it does not append to it. After the clear, a read
      // returns null.
      Platform.writeRecord(15, new byte[] { 1, 2, 3 });
      Platform.writeRecord(15, new byte[] { 4 });
      assertArrayEquals(new byte[] { 4 }, Platform.readRecord(15));
      assertTrue(Platform.hasRecord(15));
      Platform.clearRecord(15);
      assertNull(Platform.readRecord(15));
      assertFalse(Platform.recordExists(15));
   }

   @Test
   public void progressSurvivesALoadAndClearRecordsForgetsIt() {
      // Records are cleared first, so no earlier test can supply achievement 22 or a best score.
      // Of the two scores reported for selected index 1, the higher one, 300, is kept. Index 0
      // reports -1 for having none.
      Platform.clearRecords();
      Platform.unlockAchievement(23);
      Platform.totalScore = 1234;
      HuntGame.setCountryIndex(0);
      HuntGame.setSelectedIndex(1);
      Platform.reportScore(300);
      Platform.reportScore(200);
      Platform.commitLoad();
      assertTrue(Platform.hasAchievement(23));
      assertFalse(Platform.hasAchievement(22));
      assertEquals(1234, Platform.totalScore);
      assertEquals(300, Platform.getBestScore(1));
      assertEquals(-1, Platform.getBestScore(0));
      // 300 of a 350 target gives four of five stars.
      assertEquals(4, Platform.getLevel(1));
      Platform.clearRecords();
      // After a second clear and load, the achievement, the best score and the level all go back
      // to their empty values.
      Platform.commitLoad();
      assertFalse(Platform.hasAchievement(23));
      assertEquals(-1, Platform.getBestScore(1));
      assertEquals(0, Platform.getLevel(1));
   }

   @Test
   public void aTimerExpiresOnceOnTheTickThatTakesItToZero() {
      Platform.resetTimers();
      // A timer that was never started does not report expiry.
      assertFalse(Platform.timerExpired(2, 50));
      // With a 120 ms timer and 50 ms ticks, 70 and then 20 remain. The third tick goes past zero
      // and is the only one reported. The fourth tick reports nothing.
      Platform.startTimer(2, 120);
      Platform.tick(50);
      Platform.tick(50);
      assertFalse(Platform.timerExpired(2, 50));
      Platform.tick(50);
      assertTrue(Platform.timerExpired(2, 50));
      Platform.tick(50);
      assertFalse(Platform.timerExpired(2, 50));
   }

   @Test
   public void formatFillsTheMarkersOfTheStringTable() {
      // Under the Emulator, a string id's text begins with # and the id, as getString(0) shows.
      // The two arguments are filled in after it, in order.
      assertEquals("#570360271 deer 340", Platform.format(Platform.getString(570360271), new String[] { "deer", "340" }));
      assertEquals("#0", Platform.getString(0));
      String[] parts = Platform.splitString("1 2  3", ' ');
      // Two separators in a row give an empty part instead of being merged.
      assertArrayEquals(new String[] { "1", "2", "", "3" }, parts);
   }

   @Test
   public void wrapBreaksAtSpacesWithinTheWidthAndAtNewLines() {
      BitmapFont font = Fonts.body;
      // wrap returns the characters in lines[0], each line's start offset in lines[1], and its
      // length in lines[2], matching String's offset and count arguments. The width fits "aa bb"
      // but not "aa bb cc", and the newline starts "dd" on a line of its own.
      char[][] lines = font.wrap("aa bb cc\ndd", font.stringWidth("aa bb") + 1);
      assertEquals(3, lines[1].length);
      assertEquals("aa bb", new String(lines[0], lines[1][0], lines[2][0]));
      assertEquals("cc", new String(lines[0], lines[1][1], lines[2][1]));
      assertEquals("dd", new String(lines[0], lines[1][2], lines[2][2]));
      // A word wider than the line is cut where the line is full.
      lines = font.wrap("abcdefgh", font.stringWidth("abc"));
      assertEquals(3, lines[2][0]);
   }

   @Test
   public void theCursorMovesWithTheHeldKeysInsideItsBounds() {
      Platform.setCursorBounds(10, 20, 100, 200);
      Platform.setCursorX(95);
      Platform.setCursorY(50);
      // With bits 0x20 and 0x100 held for 100 ms, x moves from 95 and stops at the bound of 100,
      // while y moves from 50 to 42. The key state is cleared so that later tests see no held
      // keys.
      SoftKeys.keyState = 0x20 | 0x100;
      Platform.updateCursor(100);
      SoftKeys.keyState = 0;
      assertEquals(100, Platform.getCursorX());
      assertEquals(42, Platform.getCursorY());
   }

   @Test
   public void placeholderSheetsPutTheSoftKeysInTheBottomCorners() {
      Sprite key = new Sprite(12, 0);
      key.selectSequence(0);
      // Sprite 12 is shifted to the right soft key's x and 20 pixels above the bottom. After
      // measure, bounds[2] and bounds[3] reach the screen's width and height.
      key.setShift(SoftKeys.getRightX(), GameLoop.screenHeight - 20);
      key.measure();
      assertEquals(GameLoop.screenWidth, Sprite.bounds[2]);
      assertEquals(GameLoop.screenHeight, Sprite.bounds[3]);
   }

   @Test
   public void aReversedSpritePlaysItsSequenceBackFromTheEnd() {
      Sprite sprite = new Sprite(12, 0);
      sprite.setSequence(0, false, 0);
      sprite.reverse();
      assertFalse(sprite.isAtEnd());
      // Played in reverse, the sequence needs two 50 ms steps. advance returns true only on the
      // step that reaches the end.
      assertFalse(sprite.advance(50));
      assertTrue(sprite.advance(50));
      assertTrue(sprite.isAtEnd());
   }
}
