/**
 * The hunting scene.
 */
public final class HuntWorld {
   public static void startWorld(Scene scene, int mode, int animal, int screenWidth) {}
   public static void stopWorld() {}
   public static void updateWorld(int elapsed) {}
   public static void beginGame() {}
   public static boolean isWorldDone() { return true; }
   public static int getBoardWidth() { return 0; }
   public static int getBoardHeight() { return 1; }
   public static void finishRound() {}
   public static int getPointsBase() { return 0; }
   public static int getPointsExtra() { return 0; }
   public static int getBonusA() { return 0; }
   public static int getBonusB() { return 0; }
   public static int getScore() { return 0; }
   public static int getKills() { return 0; }
   public static int getMisses() { return 0; }
   public static HuntRecord[] getHunts() { return new HuntRecord[0]; }
}
