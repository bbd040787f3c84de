/**
 * A creature of the hunting scene.
 */
public final class Animal {
   int type;
   boolean isTarget;
   /** The creature's size; a kill's record keeps it. */
   int count;
   /** Killed in the hunting scene: the map then treats the unit as dead. */
   boolean dead;

   Animal(int type, boolean isTarget) {
      this.type = type;
      this.isTarget = isTarget;
   }

   public void init() {
   }

   public static String getName(int type) {
      return null;
   }

   public static String getSlotName(int slot) {
      return null;
   }

   // What the hunting scene keeps of the creature while it is in the scene.
   int weight;
   /** Metres from the hunter. */
   int distance;
   /** Bearing from the hunter, and the pace it walks at, in thousandths of a degree (a second). */
   int bearing;
   int pace;
   boolean fleeing;
   /** Fled out of the scene. */
   boolean gone;
   /** Milliseconds until a killed gallery animal stands up again. */
   int respawn;
   /** Its sprite, and the sequence the sprite plays: 0 grazing, 1 walking, 2 fleeing, 3 dead. */
   KeyPad sprite;
   int pose;
}
