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
      assertEquals(18, App.state);
      assertEquals(100, HuntGame.currentState);
      assertEquals(240, GameLoop.screenWidth);
      Dialog2.select(0);
      Emulator.press(GameLoop.canvas.getKeyCode(Canvas.DOWN));
      assertEquals(1, Dialog2.getSelected());
      assertTrue(Dialog2.active);
   }
}
