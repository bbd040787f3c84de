import java.util.Vector;

/**
 * A place to hunt: a zone of the GPS map, or the shooting gallery, with the creatures in it.
 */
public final class Scene {
   public int x;
   public int y;
   public int width;
   public int height;
   public int rate;
   public int baseRate;
   public int maxRate;
   public int capacity;
   public int[] slots;
   /**
    * Holds Animal entries; a pick near a map animal appends its two wanderers last.
    */
   public Vector creatures;
   public int cols;
   public int rows;
   public int layers;
}
