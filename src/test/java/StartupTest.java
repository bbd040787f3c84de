/*
 * Checks what Emulator.start leaves behind: boot screen 18, state 100 and a 240-pixel-wide screen.
 * It also checks that DOWN on the main menu moves Dialog2's selection to item 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {
   @BeforeClass
   public static void start() throws Exception {
      Emulator.start();
   }

   @Test
   public void startsOnTheMainMenuWhoseSelectionMovesWithTheKeys() {
      assertEquals(18, Emulator.bootScreen);
      assertEquals(100, Emulator.bootState);
      assertEquals(240, GameLoop.screenWidth);
      App.setScreen(18);
      Emulator.press(GameLoop.canvas.getKeyCode(Canvas.DOWN));
      assertEquals(1, Dialog2.getSelected());
      assertTrue(Dialog2.active);
   }
}
