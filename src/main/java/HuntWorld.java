import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hunting scene: the creatures of a Scene around the hunter, who turns, aims the weapon's
 * scope and shoots; the compass, the magazine strip, and the round's kills and figures. It loads
 * in stages (state 110), then plays (state 109) until the round ends and its result has shown.
 */
public final class HuntWorld {
   /** Loading stages: memory, weapon, compass and strip, animal sprite, creatures, round. */
   private static final int STAGES = 6;
   /** Pixels a degree of heading: the 240-pixel screen shows 60 degrees. */
   private static final int PIXELS_PER_DEGREE = 4;
   /** Turning in thousandths of a degree a millisecond: free, and through the scope. */
   private static final int TURN = 60;
   /**
    * Holding a turn key for a second turns 60 degrees, or 15 through the scope.
    */
   private static final int TURN_AIMED = 15;
   /** Creatures stand and wander within this bearing of north (thousandths of a degree). */
   private static final int SPREAD = 100000;
   /** Walking pace at most (thousandths of a degree a second), changed every 3 s on average. */
   private static final int PACE = 4000;
   private static final int WANDER_TIME = 3000;
   /** A spooked creature runs off (metres a second, and its pace sideways) out of range. */
   private static final int FLEE_SPEED = 30;
   private static final int FLEE_PACE = 12000;
   /** The nearest distance (metres): nearer creatures stand lower on the screen. */
   private static final int NEAR = 40;
   /** A killed gallery animal stands up again after this (ms); a round's result shows this long. */
   private static final int RESPAWN_TIME = 1000;
   private static final int RESULT_TIME = 2000;
   /** KeyPad's row of the gallery's animal sprite: the last one. */
   private static final int GALLERY_SPRITE = 5;
   /** Landmarks on the horizon every 20 degrees show the turning. */
   private static final int LANDMARK_STEP = 20000;
   /** Aiming: weapon down, scope coming up, looking through the scope. */
   private static final int DOWN = 0;
   private static final int RAISING = 1;
   private static final int AIMED = 2;
   private static final int COMPASS_WIDTH = 120;
   private static final int PIP_WIDTH = 8;
   private static final int KILL_TEXT = 570360620;
   private static final int MISS_TEXT = 570360621;
   private static final int SURVIVED_TEXT = 570360622;
   private static final int RANGE_TEXT = 570360623;
   private static final int SKY = 0x7FA7D0;
   private static final int GROUND = 0x4A6B2A;
   private static final int LANDMARK = 0x2E4A1A;
   private static final int CROSSHAIR = 0xFF2020;
   private static final int LOADED = 0xF0D020;
   private static final int SPENT = 0x606060;

   private static Scene scene;
   private static int mode;
   private static int spriteRow;
   private static int width;
   private static int stage;
   /** The scene's creatures, the nearest last. */
   static Animal[] creatures;
   private static Spinner spinner;
   private static Compass compass;
   private static ItemGrid strip;
   private static int magazine;
   /** The creature sprite's box, measured once a scene, from its drawing origin. */
   private static int boxX;
   private static int boxY;
   private static int boxW;
   private static int boxH;
   /** The hunter's heading, thousandths of a degree from north, -180000 up to 180000. */
   private static int heading;
   private static int aim;
   static Round round;
   private static SceneComponent component;
   private static int resultTime;
   private static int pointsBase;
   private static int pointsExtra;
   private static int bonusPoints;
   private static int bonusKills;
   private static int misses;
   private static Vector hunts = new Vector();

   /** Sets up a scene to load: mode 1 is the gallery; animal is the hunted one (0..4). */
   public static void startWorld(Scene scene, int mode, int animal, int screenWidth) {
      // The previous scene is let go first, and its spinner released.
      stopWorld();
      HuntWorld.scene = scene;
      HuntWorld.mode = mode;
      // The gallery uses its own sprite row, whatever animal is passed.
      spriteRow = mode == 1 ? GALLERY_SPRITE : animal;
      width = screenWidth;
      heading = 0;
      aim = DOWN;
      pointsBase = 0;
      pointsExtra = 0;
      bonusPoints = 0;
      bonusKills = 0;
      misses = 0;
      hunts = new Vector();
   }

   /** Lets the scene go; the round's figures stay until the next scene starts. */
   public static void stopWorld() {
      if (spinner != null) {
         spinner.release();
      }
      spinner = null;
      compass = null;
      strip = null;
      scene = null;
      creatures = null;
      round = null;
      component = null;
      // Stage 0 keeps isWorldDone true until a new scene has loaded.
      stage = 0;
   }

   /** True while loading and once the round no longer plays. */
   public static boolean isWorldDone() {
      return stage < STAGES || round == null || round.isOver();
   }

   /** Loading stages done, of getStageCount(). */
   public static int getStage() {
      return stage;
   }

   public static int getStageCount() {
      return STAGES;
   }

   /** Runs the next loading stage; once loaded, a frame of play or of the round's result. */
   public static void updateWorld(int elapsed) {
      // One stage runs per frame, so getStage can show progress between frames.
      if (stage < STAGES) {
         load();
         stage++;
         return;
      }
      GameClock.update(elapsed);
      spinner.update();
      moveCreatures(elapsed);
      if (!round.isOver()) {
         play(elapsed);
         return;
      }
      // After the end the creatures still move; only the result's component and its time run on.
      component.onTick(elapsed);
      resultTime -= elapsed;
      if (resultTime <= 0) {
         // The gallery's end shows its score (111); a hunt goes back to the GPS map (107).
         HuntGame.changeState(mode == 1 ? 111 : 107);
      }
   }

   private static void load() {
      switch (stage) {
      case 0:
         GameLoop.collectGarbage();
         break;
      case 1:
         spinner = new Spinner(width, GameLoop.screenHeight);
         // The gallery takes the weapon of Platform.getLevel(); a hunt takes
         // HuntGame.selectedIndex.
         spinner.setType(mode == 1 ? Platform.getLevel() : HuntGame.selectedIndex);
         // This is the magazine size at load: the strip draws this many pips, loaded or spent.
         magazine = spinner.getRemaining();
         break;
      case 2:
         compass = new Compass(Fonts.label);
         strip = new ItemGrid();
         strip.setOrigin(4, GameLoop.screenHeight - 36);
         strip.setWidth(magazine * PIP_WIDTH + 10);
         break;
      case 3:
         KeyPad probe = newSprite();
         // All creatures share one sprite row, so one measured box serves every hit test and
         // placement.
         probe.measure();
         boxX = Sprite.bounds[0];
         boxY = Sprite.bounds[1];
         boxW = Sprite.bounds[4];
         boxH = Sprite.bounds[5];
         break;
      case 4:
         // Without a Scene there are no creatures. A hunt then ends on its first frame, as allGone
         // holds when there are none.
         creatures = new Animal[scene == null ? 0 : scene.creatures.size()];
         if (scene != null) {
            scene.creatures.copyInto(creatures);
         }
         for (int i = 0; i < creatures.length; i++) {
            creatures[i].sprite = newSprite();
            creatures[i].pose = 0;
            place(creatures[i]);
         }
         break;
      case 5:
         round = new Round();
         // The weapon starts lowered; the scope comes up once it has finished falling.
         spinner.lower();
         break;
      }
   }

   private static KeyPad newSprite() {
      KeyPad pad = new KeyPad();
      pad.setSheet(spriteRow);
      pad.playSequence(0);
      pad.shiftDown();
      return pad;
   }

   /** Stands the creature somewhere around north, at a distance and weight of its type. */
   private static void place(Animal c) {
      c.distance = Platform.randomInt(HuntGame.getDistanceMin(c.type), HuntGame.getDistanceMax(c.type) + 1);
      c.weight = Platform.randomInt(HuntGame.getWeightMin(c.type), HuntGame.getWeightMax(c.type) + 1);
      c.bearing = Platform.randomInt(-SPREAD, SPREAD + 1);
      c.pace = 0;
      c.fleeing = false;
      c.gone = false;
   }

   private static void setPose(Animal c, int pose) {
      if (c.pose != pose) {
         c.pose = pose;
         c.sprite.playSequence(pose);
      }
   }

   /** Into -180000 up to 180000 thousandths of a degree. */
   private static int wrap(int bearing) {
      // Adding 540000 keeps % off negative values. For example, 190000 gives 730000 % 360000 =
      // 10000, then -170000; 180000 itself becomes -180000.
      return ((bearing % 360000) + 540000) % 360000 - 180000;
   }

   /**
    * Walks, runs off until it is out of the weapon's range and gone, or (in the gallery) stands
    * up again; then the nearest comes last.
    */
   private static void moveCreatures(int elapsed) {
      for (int i = 0; i < creatures.length; i++) {
         Animal c = creatures[i];
         if (c.dead) {
            // Only the gallery revives its creatures: in a hunt respawn is not counted down and
            // the dead stay dead.
            if (mode == 1 && (c.respawn -= elapsed) <= 0) {
               c.dead = false;
               place(c);
            }
            setPose(c, c.dead ? 3 : 0);
         }
         else if (!c.gone) {
            if (c.fleeing) {
               // A fleeing creature moves at least a metre a frame, because 30 m/s over 16 ms
               // rounds to 0.
               c.distance += Math.max(1, (FLEE_SPEED * elapsed + 500) / 1000);
               c.gone = c.distance > spinner.getRange();
            }
            else if (Platform.randomInt(0, WANDER_TIME) < elapsed) {
               c.pace = Platform.randomInt(-PACE, PACE + 1);
            }
            else if ((c.bearing > SPREAD && c.pace > 0) || (c.bearing < -SPREAD && c.pace < 0)) {
               c.pace = -c.pace;
            }
            c.bearing = wrap(c.bearing + c.pace * elapsed / 1000);
            // A pace under a quarter of PACE (1000) counts as standing, so it grazes.
            setPose(c, c.fleeing ? 2 : Math.abs(c.pace) < PACE / 4 ? 0 : 1);
         }
         c.sprite.advance(elapsed);
      }
      // Insertion sort, farthest first, so the nearest draws last and on top; equal distances keep
      // their order.
      for (int i = 1; i < creatures.length; i++) {
         Animal c = creatures[i];
         int j = i;
         for (; j > 0 && creatures[j - 1].distance < c.distance; j--) {
            creatures[j] = creatures[j - 1];
         }
         creatures[j] = c;
      }
   }

   /** Turning, the scope, the shots, and the round's end. */
   private static void play(int elapsed) {
      int turn = (aim == AIMED ? TURN_AIMED : TURN) * elapsed;
      if (SoftKeys.isKeyHeld(0x40)) {
         heading = wrap(heading - turn);
      }
      if (SoftKeys.isKeyHeld(0x20)) {
         heading = wrap(heading + turn);
      }
      // Adding 360000 keeps % off negative values: heading -1000 shows as 359.
      compass.follow((heading + 360000) / 1000 % 360);
      if (aim == DOWN) {
         // Up or fire raises the scope once the weapon is up.
         if (spinner.isFinishedFalling() && (SoftKeys.wasKeyPressed(0x100) || SoftKeys.wasKeyPressed(16))) {
            spinner.raise();
            aim = RAISING;
         }
      }
      else if (aim == RAISING) {
         if (spinner.isFinishedRising()) {
            spinner.activate();
            aim = AIMED;
         }
      }
      else if (SoftKeys.wasKeyPressed(0x80)) {
         spinner.deactivate();
         spinner.lower();
         aim = DOWN;
      }
      else if (SoftKeys.wasKeyPressed(16) && !spinner.isTriggered()) {
         // An empty magazine takes no shot until update has reloaded it.
         spinner.trigger();
         shoot();
      }
      // The gallery ends when its clock reads 0:00; a hunt ends once every creature is dead or
      // gone.
      if (mode == 1 ? GameClock.getDisplayMinutes() == 0 && GameClock.getDisplaySeconds() == 0 : allGone()) {
         endRound();
      }
   }

   private static boolean allGone() {
      for (int i = 0; i < creatures.length; i++) {
         if (!creatures[i].dead && !creatures[i].gone) {
            return false;
         }
      }
      return true;
   }

   private static int aimX() {
      return Spinner.getCenterX() + spinner.getPosX();
   }

   private static int aimY() {
      return Spinner.getCenterY() + spinner.getPosY();
   }

   private static int screenX(int bearing) {
      return Spinner.getCenterX() + wrap(bearing - heading) * PIXELS_PER_DEGREE / 1000;
   }

   /**
    * The sprite's origin: the line through the scope's centre crosses the body a quarter down for
    * the nearest creatures, three quarters down for the farthest.
    */
   private static int screenY(Animal c) {
      // Worked with boxH 40: at 40 m or nearer the line crosses 10 down (a quarter), at 400 m it
      // crosses 28 down, near three quarters.
      return Spinner.getCenterY() - boxY - (boxH * 3 / 4 - boxH / 2 * NEAR / Math.max(c.distance, NEAR));
   }

   /** The nearest creature still in the scene whose box holds the point, or null. */
   private static Animal creatureAt(int x, int y) {
      Animal hit = null;
      for (int i = 0; i < creatures.length; i++) {
         Animal c = creatures[i];
         int left = screenX(c.bearing) + boxX;
         int top = screenY(c) + boxY;
         // Where boxes overlap the nearest creature wins, whatever the array order.
         if (!c.dead && !c.gone && x >= left && x < left + boxW && y >= top && y < top + boxH && (hit == null || c.distance < hit.distance)) {
            hit = c;
         }
      }
      return hit;
   }

   /**
    * The kill rule: the weapon's strength times the metres left of its range must reach ten times
    * the creature's weight, so a weak weapon wounds a heavy creature far off, and nothing past
    * the range dies.
    */
   static boolean kills(int strength, int range, int distance, int weight) {
      // Strength 5 and range 300 at 100 m give 1000, which kills up to weight 100.
      return strength * (range - distance) >= weight * 10;
   }

   /** A shot at the aim point: a kill, or a miss; in a hunt it spooks the creatures left. */
   private static void shoot() {
      Animal c = creatureAt(aimX(), aimY());
      // A creature hit but not killed counts as a miss.
      if (c != null && kills(spinner.getStrength(), spinner.getRange(), c.distance, c.weight)) {
         kill(c);
      }
      else {
         misses++;
         say(Platform.getString(c == null ? MISS_TEXT : SURVIVED_TEXT));
      }
      // In a hunt every shot, hit or not, spooks the living creatures; in the gallery they stay
      // put.
      if (mode != 1) {
         for (int i = 0; i < creatures.length; i++) {
            if (!creatures[i].dead && !creatures[i].fleeing) {
               creatures[i].fleeing = true;
               // Each one flees to a random side at FLEE_PACE.
               creatures[i].pace = Platform.randomInt(0, 2) == 1 ? FLEE_PACE : -FLEE_PACE;
            }
         }
      }
   }

   /**
    * A kill's points: base for the animal (weight and a tenth of its size), extra for the shot (a
    * tenth of the distance), and for a flagged animal a bonus of half the base.
    */
   private static void kill(Animal c) {
      c.dead = true;
      // Set in hunts too, though only the gallery counts it down.
      c.respawn = RESPAWN_TIME;
      // For weight 120, count 35, 85 m and flagged: base 123, extra 8, bonus 61, so 192 points.
      int base = c.weight + c.count / 10;
      int extra = c.distance / 10;
      int bonus = c.isTarget ? base / 2 : 0;
      HuntRecord record = new HuntRecord();
      record.country = HuntGame.getCountryIndex();
      record.flagged = c.isTarget;
      // The animal field holds the creature's count.
      record.animal = c.count;
      record.weight = c.weight;
      record.distance = c.distance;
      record.points = base + extra + bonus;
      record.total = record.weight + record.distance;
      hunts.addElement(record);
      pointsBase += base;
      pointsExtra += extra;
      if (c.isTarget) {
         bonusPoints += bonus;
         bonusKills++;
      }
      say(Platform.format(Platform.getString(KILL_TEXT), new String[] { String.valueOf(c.weight), String.valueOf(c.distance), String.valueOf(record.points) }));
   }

   private static void say(String text) {
      Platform.showMessage(text);
      Platform.markDirty();
   }

   /** Ends the round and starts its result, which shows for RESULT_TIME. */
   private static void endRound() {
      finishRound();
      // A raised scope is lowered so the result shows with the weapon down.
      if (aim != DOWN) {
         spinner.deactivate();
         spinner.lower();
         aim = DOWN;
      }
      StatusTicker ticker = new StatusTicker(round);
      ticker.startTime = System.currentTimeMillis();
      component = ticker;
      component.onStart();
      resultTime = RESULT_TIME;
   }

   /** Ends a round still playing (the hunter went back to the map): its figures are final. */
   public static void finishRound() {
      if (round != null && !round.isOver()) {
         // The outcome is 0 with no kill, 3 when every creature is dead, and 1 when one is left
         // alive; creatures that are gone count as alive.
         int outcome = 0;
         if (hunts.size() > 0) {
            outcome = 3;
            for (int i = 0; i < creatures.length; i++) {
               if (!creatures[i].dead) {
                  outcome = 1;
               }
            }
         }
         round.end(outcome);
      }
   }

   /** Draws the scene: land, creatures, the weapon or its scope, compass and magazine. */
   public static void beginGame() {
      int w = GameLoop.screenWidth;
      int h = GameLoop.screenHeight;
      int horizon = Spinner.getCenterY();
      Platform.setColor(SKY);
      Platform.fillRect(0, 0, w, horizon);
      Platform.setColor(GROUND);
      Platform.fillRect(0, horizon, w, h - horizon);
      Platform.setColor(LANDMARK);
      // One block is drawn every 20 degrees, 18 in all; screenX wraps, so those behind the hunter
      // fall off the screen.
      for (int b = -180000; b < 180000; b += LANDMARK_STEP) {
         Platform.fillRect(screenX(b) - 4, horizon - 12, 8, 12);
      }
      Graphics g = Platform.graphics;
      for (int i = 0; i < creatures.length; i++) {
         if (!creatures[i].gone) {
            int x = screenX(creatures[i].bearing);
            int y = screenY(creatures[i]);
            // Sprites draw around their origin, so the translation places each one; array order
            // puts the nearest on top.
            g.translate(x, y);
            creatures[i].sprite.draw();
            g.translate(-x, -y);
         }
      }
      spinner.draw(w, h);
      if (aim == AIMED) {
         int x = aimX();
         int y = aimY();
         int r = Spinner.getBoxHeight() / 2;
         Platform.setColor(CROSSHAIR);
         Platform.drawLine(x - r, y, x + r, y);
         Platform.drawLine(x, y - r, x, y + r);
         Animal c = creatureAt(x, y);
         if (c != null) {
            Fonts.label.drawString(Platform.format(Platform.getString(RANGE_TEXT), new String[] { String.valueOf(c.distance) }), x, Spinner.getBoxY() + Spinner.getBoxHeight(), Graphics.BOTTOM | Graphics.HCENTER);
         }
      }
      compass.draw(GameLoop.halfWidth - COMPASS_WIDTH / 2, 2, COMPASS_WIDTH);
      strip.draw();
      // One pip is drawn per round of the loaded magazine; pips past the rounds left show in
      // SPENT.
      for (int i = 0; i < magazine; i++) {
         Platform.setColor(i < spinner.getRemaining() ? LOADED : SPENT);
         Platform.fillRect(strip.originX + 5 + i * PIP_WIDTH, strip.originY - 2, PIP_WIDTH - 3, 12);
      }
   }

   public static int getPointsBase() {
      return pointsBase;
   }

   public static int getPointsExtra() {
      return pointsExtra;
   }

   /** The bonus points of the flagged animals killed. */
   public static int getBonusPoints() {
      return bonusPoints;
   }

   /** The flagged animals killed. */
   public static int getBonusKills() {
      return bonusKills;
   }

   public static int getScore() {
      return pointsBase + pointsExtra + bonusPoints;
   }

   public static int getKills() {
      return hunts.size();
   }

   /** Shots that killed nothing. */
   public static int getMisses() {
      return misses;
   }

   public static HuntRecord[] getHunts() {
      // Returns a copy, so callers cannot change the kept list through it.
      HuntRecord[] records = new HuntRecord[hunts.size()];
      hunts.copyInto(records);
      return records;
   }
}
