/**
 * An animal on the GPS map: it wanders inside its bounds, lights up under the cursor or a mark,
 * and runs off the board when spooked. Its creature goes into the hunting scene.
 */
public final class FieldUnit {
   /** Milliseconds a pixel: walking, and running off when spooked. */
   private static final int WALK_STEP = 125;
   private static final int RUN_STEP = 15;
   /** Side of the square drawn for an animal, as its art is not shipped; a colour per class. */
   private static final int SIZE = 6;
   private static final int[] COLORS = new int[] { 0xC08040, 0x8B5A2B, 0xD0B070, 0x6B4423 };
   private static final int LIT_COLOR = 0xFFFFFF;

   private final int type;
   private final Animal creature;
   private int x;
   private int y;
   private int boundX;
   private int boundY;
   private int boundWidth;
   private int boundHeight;
   private int targetX;
   private int targetY;
   private int moveTime;
   private int fleeStep;
   private boolean highlighted;
   private boolean revealed;
   private boolean gone;

   FieldUnit(int type, boolean flag) {
      this.type = type;
      // The creature gets the same type and flag, and lives as long as the unit.
      creature = new Animal(type, flag);
   }

   /** Its size, carried by its creature into the scene. */
   public void setCount(int count) {
      creature.count = count;
   }

   public int getCount() {
      return creature.count;
   }

   /** Ready for the map: unlit, starting a new walk from where it stands. */
   public void reset() {
      highlighted = false;
      targetX = x;
      targetY = y;
      // moveTime is cleared so that time spent off the map is not walked all at once.
      moveTime = 0;
   }

   /** The hunter leaves the map for a scene: unlit until the cursor or a mark finds it again. */
   public void refresh() {
      highlighted = false;
   }

   /** Off the map for good: neither moved nor drawn again. */
   public void release() {
      gone = true;
      highlighted = false;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      targetX = x;
      targetY = y;
   }

   /** The box it wanders in; it is gone once it runs out of it. */
   public void setBounds(int x, int y, int w, int h) {
      boundX = x;
      boundY = y;
      boundWidth = w;
      boundHeight = h;
   }

   /** Puts it at a random place inside the box. */
   public void placeRandomly(int x, int y, int w, int h) {
      setPosition(Platform.randomInt(x, x + w), Platform.randomInt(y, y + h));
   }

   /**
    * Walks a pixel at a time to a random place in its bounds, then to the next; a spooked one
    * runs to the nearer side until it is out of them.
    */
   public void update(int elapsed) {
      moveTime += elapsed;
      // Time is spent one step at a time and the rest is kept: 250 ms walks 2 pixels, or runs 16
      // with 10 ms left over.
      int step = fleeStep == 0 ? WALK_STEP : RUN_STEP;
      while (!gone && moveTime >= step) {
         moveTime -= step;
         if (fleeStep != 0) {
            x += fleeStep;
            // The unit is gone as soon as x leaves boundX to boundX + boundWidth; y is not checked
            // while it runs.
            gone = x < boundX || x >= boundX + boundWidth;
         }
         else {
            // A new target is picked only once the last one is reached. Both axes step together,
            // so the unit walks diagonally first, then straight.
            if (x == targetX && y == targetY) {
               targetX = Platform.randomInt(boundX, boundX + boundWidth);
               targetY = Platform.randomInt(boundY, boundY + boundHeight);
            }
            x += targetX > x ? 1 : targetX < x ? -1 : 0;
            y += targetY > y ? 1 : targetY < y ? -1 : 0;
         }
      }
   }

   /** A square in the class's colour, framed while lit. */
   public void draw() {
      if (gone) {
         return;
      }
      Platform.setColor(COLORS[type]);
      Platform.fillRect(x - SIZE / 2, y - SIZE / 2, SIZE, SIZE);
      if (highlighted) {
         Platform.setColor(LIT_COLOR);
         // drawRect spans width + 1 pixels, so SIZE + 3 frames the square with a one-pixel gap on
         // each side.
         Platform.drawRect(x - SIZE / 2 - 2, y - SIZE / 2 - 2, SIZE + 3, SIZE + 3);
      }
   }

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

   public int getType() {
      return type;
   }

   /** Shot in the hunting scene. */
   public boolean isDead() {
      return creature.dead;
   }

   /** On the map, neither running off nor gone. */
   public boolean isActive() {
      return fleeStep == 0 && !gone;
   }

   /** Lit by the cursor or a mark at least once: the hunter knows its size. */
   public boolean isRevealed() {
      return revealed;
   }

   public void setHighlighted(boolean on) {
      highlighted = on;
      // revealed is never cleared: once the unit has been lit, its size stays known.
      revealed |= on;
   }

   /** Spooked: it runs off the board towards the nearer side of its bounds. */
   public void flee() {
      // The middle itself counts as the right half.
      fleeStep = x < boundX + boundWidth / 2 ? -1 : 1;
   }

   /** The creature it puts into a hunting scene: the same one all its life. */
   public Animal getCreature() {
      return creature;
   }
}
