import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts DEER4 once in MicroEmulator without a display, lets its game loop take it to the main
 * menu, then stops the loop so that tests drive frames themselves.
 */
final class Emulator {
   private static boolean started;
   /** App's and HuntGame's states when the loop had taken the game to the main menu. */
   static int bootScreen;
   static int bootState;

   static synchronized void start() throws InterruptedException {
      if (!started) {
         started = true;
         // The system class loader puts the MIDlet's classes where the tests reach their statics;
         // the device is 240 by 320 pixels.
         Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "DEER4" });
         // Waits up to 30 s for the main menu, state 18.
         long end = System.currentTimeMillis() + 30000;
         while (App.state != 18 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
         }
         synchronized (GameLoop.midlet) {
            GameLoop.pauseGame(true);
            bootScreen = App.state;
            bootState = HuntGame.currentState;
         }
         // Gives the loop time to stop before the tests drive frames.
         Thread.sleep(300);
         // An offscreen image, so drawing works without a display.
         Platform.graphics = Image.createImage(GameLoop.screenWidth, GameLoop.screenHeight).getGraphics();
      }
   }

   /** One frame of the game loop: the keys pressed since the last frame, then App.tick. */
   static void frame(int ms) {
      SoftKeys.update(ms);
      App.tick(ms);
   }

   /** Presses and releases a key, then runs a frame that sees it. */
   static void press(int keyCode) {
      // Released at once, so the key is not held into later frames.
      SoftKeys.handleKey(keyCode, true);
      SoftKeys.handleKey(keyCode, false);
      frame(50);
   }
}
