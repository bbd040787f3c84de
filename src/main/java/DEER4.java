import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the canvas and its game loop, and follows the host's pause and resume.
 */
public final class DEER4 extends MIDlet {
   private boolean started;

   protected void startApp() {
      // startApp runs again on each resume; the canvas is made only the first time.
      if (!started) {
         started = true;
         GameLoop.midlet = this;
         GameLoop.loadSettings(true);
         Display.getDisplay(this).setCurrent(GameLoop.createCanvas());
      }
      GameLoop.resumeGame();
   }

   protected void pauseApp() {
      GameLoop.pauseGame(true);
   }

   protected void destroyApp(boolean unconditional) {
      GameLoop.pauseGame(true);
   }

   /** Shows App screen code screen. */
   public static void show(int screen, Object arg) {
      App.setScreen(screen);
   }
}
