/**
 * A round of the hunting scene.
 */
public final class Round {
   public int getResult() {
      return 0;
   }

   public boolean isOver() {
      return false;
   }
}
