import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: paints the frames, passes the keys on, and runs the game loop on the
 * game thread and the background tasks on their threads.
 */
public final class GameCanvas extends Canvas implements Runnable {
   GameCanvas() {
      setFullScreenMode(true);
   }

   protected void paint(Graphics g) {
      Platform.flushScreen();
      // Graphics is only valid during paint, so it is stored anew each frame.
      Platform.graphics = g;
      GameLoop.paintFrame();
   }

   protected void keyPressed(int keyCode) {
      SoftKeys.handleKey(keyCode, true);
   }

   protected void keyReleased(int keyCode) {
      SoftKeys.handleKey(keyCode, false);
   }

   public void run() {
      // One Runnable serves all threads: the thread kept for the current taskType runs the task,
      // and any other runs the game loop.
      if (Thread.currentThread() == GameLoop.threads[GameLoop.taskType]) {
         GameLoop.runTask();
      }
      else {
         GameLoop.runLoop();
      }
   }

   protected void sizeChanged(int w, int h) {
      GameLoop.setScreenSize(w, h);
   }

   protected void showNotify() {
      // While ignoreNotify is set, showing and hiding the canvas neither pauses nor resumes the
      // game.
      if (!GameLoop.ignoreNotify) {
         GameLoop.resumeGame();
      }
   }

   protected void hideNotify() {
      if (!GameLoop.ignoreNotify) {
         GameLoop.pauseGame(true);
      }
   }
}
