/**
 * A creature of the hunting scene: an animal of the GPS map brought into a zone by its FieldUnit,
 * or one of the shooting gallery's.
 */
public final class Animal {
   /** The names of the animal classes 0..3, and the same classes as the slots of a hunt. */
   private static final int[] NAMES = new int[] { 570360600, 570360601, 570360602, 570360603 };
   private static final int[] SLOT_NAMES = new int[] { 570360604, 570360605, 570360606, 570360607 };

   /** The animal class 0..3. */
   int type;
   /** The coin toss it was made with (the map's units and the gallery toss one each). */
   boolean isTarget;
   /** Its size: its FieldUnit's count, or rolled by init. */
   int count;
   /** Shot in the scene; its FieldUnit is then dead on the map. */
   boolean dead;

   /**
    * type indexes NAMES here and FieldUnit's COLORS, so it must stay within 0..3.
    */
   Animal(int type, boolean isTarget) {
      this.type = type;
      this.isTarget = isTarget;
   }

   /** Rolls the size of a creature made without a FieldUnit, as the map rolls its units'. */
   public void init() {
      // Only for creatures without a FieldUnit; a map unit's size comes through FieldUnit.setCount
      // instead.
      count = Platform.randomInt(HuntGame.getSpawnMin(type), HuntGame.getSpawnMax(type));
   }

   public static String getName(int type) {
      return Platform.getString(NAMES[type]);
   }

   /**
    * A slot outside 0..3 throws ArrayIndexOutOfBoundsException, as a type outside it does in
    * getName.
    */
   public static String getSlotName(int slot) {
      return Platform.getString(SLOT_NAMES[slot]);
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
   /**
    * Kept next to the sprite so that setPose restarts the sequence only when the pose really
    * changes.
    */
   int pose;
}
