/**
 * One kill: where, what, how heavy, how far, and its points. Record 7 keeps the best three per
 * country; total is weight plus distance.
 */
public final class HuntRecord {
   public int country;
   public boolean flagged;
   /**
    * Holds the creature's count, as HuntWorld.kill fills it.
    */
   public int animal;
   public int weight;
   public int distance;
   public int points;
   public int total;
}
