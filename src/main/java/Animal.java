/**
 * A creature of the hunting scene.
 */
public final class Animal {
   Animal(int type, boolean isTarget) {
   }

   public void init() {
   }

   public static String getName(int type) {
      return null;
   }

   public static String getSlotName(int slot) {
      return null;
   }
}
