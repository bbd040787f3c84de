/**
 * A mark the hunter placed on the GPS map.
 */
public final class MapMark {
   /**
    * Both coordinates start at 0 until the code that places the mark sets them.
    */
   public int x;
   public int y;
}
