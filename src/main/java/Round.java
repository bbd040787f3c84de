/**
 * A round of the hunting scene: playing until it ends with its result.
 */
public final class Round {
   /**
    * Stays 0 until end is called, which reads the same as a round with nothing killed.
    */
   private int result;
   private boolean over;

   /** Ends the round: result 0 nothing killed, 1 a kill, 3 every creature of the scene killed. */
   void end(int result) {
      this.result = result;
      this.over = true;
   }

   public int getResult() {
      return result;
   }

   public boolean isOver() {
      return over;
   }
}
