import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine: static services for drawing on the frame's Graphics, resources by id, sprite-sheet
 * tables, records, sound, numbers, input and timers, the message bar, the GPS-map cursor, the HUD
 * and the hunter's progress. An instance is an image.
 */
public final class Platform {
   /**
    * Ids of the engine's own texts and sounds, which the code names nowhere else: the spooked
    * animals' message and sound, and the round results 0, 1 and 3.
    */
   private static final int ALARM_TEXT = 570360500;
   private static final int ALARM_SOUND = 184550100;
   /**
    * Indexed by the round's result, 0 to 3; index 2 holds no text id.
    */
   private static final int[] RESULT_TEXTS = new int[] { 570360501, 570360502, 0, 570360503 };
   /** Records 9 and 10 keep the best scores with the total score, and the achievements. */
   private static final int SCORE_RECORD = 9;
   private static final int ACHIEVEMENT_RECORD = 10;
   /** Side of the blank placeholder that stands for every image: the art is not shipped. */
   private static final int PLACEHOLDER_SIZE = 8;
   /**
    * The high byte is the alpha, so the square blends faintly over the scene.
    */
   private static final int PLACEHOLDER_COLOR = 0x30FFFFFF;
   private static final int SHEETS = 20;
   private static final int PARTS_PER_SHEET = 16;
   /**
    * The placeholder sprite sheets: one plain rectangle part per sequence, one frame each. A row
    * is sheet, first and last sequence, width, height, x and y offset from the sprite's position,
    * and colour (-1 draws nothing).
    */
   private static final int[][] PLACEHOLDER_PARTS = new int[][] {
      { 0, 0, 4, 48, 32, -24, -16, 0x8B5A2B },
      { 7, 0, 6, 120, 120, -60, -60, -1 },
      { 8, 0, 5, 60, 48, -30, 0, 0x505050 },
      { 12, 0, 1, 40, 20, 0, 0, 0x303030 },
      { 12, 2, 3, 10, 10, 0, 0, 0x606060 },
      { 12, 4, 4, 10, 10, 0, 0, 0xF0D020 },
      { 12, 5, 5, 10, 10, 0, 0, 0x40C040 },
      { 13, 0, 3, 40, 28, -20, -28, 0x8B6914 },
      { 14, 0, 3, 44, 32, -22, -32, 0x9C7A3C },
      { 15, 0, 3, 48, 34, -24, -34, 0x7A5230 },
      { 16, 0, 3, 40, 30, -20, -30, 0xA0522D },
      { 17, 0, 3, 56, 40, -28, -40, 0x5C4033 },
      { 18, 0, 3, 52, 38, -26, -38, 0x6B4423 },
      { 19, 0, 3, 36, 26, -18, -26, 0xB08050 },
      // The animals' sequence 3 is the dead one, lying down: these rows replace it.
      { 13, 3, 3, 40, 9, -20, -9, 0x8B6914 },
      { 14, 3, 3, 44, 10, -22, -10, 0x9C7A3C },
      { 15, 3, 3, 48, 11, -24, -11, 0x7A5230 },
      { 16, 3, 3, 40, 10, -20, -10, 0xA0522D },
      { 17, 3, 3, 56, 13, -28, -13, 0x5C4033 },
      { 18, 3, 3, 52, 12, -26, -12, 0x6B4423 },
      { 19, 3, 3, 36, 8, -18, -8, 0xB08050 }
   };
   /**
    * Half the side of the cursor's detection box: the box is 48 pixels square.
    */
   private static final int CURSOR_RANGE = 24;
   private static final int MARK_RADIUS = 16;
   private static final int MAX_MARKS = 3;
   private static final int HUD_WIDTH = 70;
   private static final int HUD_HEIGHT = 20;

   /**
    * Every image is one of these wrappers; load caches it by id.
    */
   private Image image;
   private int[] frameTimes;
   private int[] frameData;
   private long animationStart;

   public Platform(Image image, byte kind) {
      this.image = image;
   }

   /** The width of one frame: the whole image, or one frame of an animated strip. */
   public int width() {
      // A strip of three frames 24 pixels wide gives 8; with no animation set, the whole image is
      // one frame.
      return frameData == null ? image.getWidth() : image.getWidth() / frameData.length;
   }

   public int height() {
      return image.getHeight();
   }

   /**
    * Plays the image as a strip of frameData.length frames; frame i shows for frameTimes[i] ms,
    * or the last time given when the array is shorter.
    */
   public void setAnimation(int[] frameTimes, int[] frameData) {
      this.frameTimes = frameTimes;
      this.frameData = frameData;
      animationStart = System.currentTimeMillis();
   }

   private int frameX() {
      if (frameData == null) {
         return 0;
      }
      // Frames past the end of frameTimes reuse its last time. With frameTimes {100, 200} and
      // three frames, the total is 100 + 200 + 200 = 500.
      int total = 0;
      for (int i = 0; i < frameData.length; i++) {
         total += frameTimes[Math.min(i, frameTimes.length - 1)];
      }
      // At 350 ms into the loop, frame 0 takes 100 and frame 1 takes 200, leaving 50 in frame 2;
      // max(total, 1) keeps a zero total from dividing by zero.
      int t = (int) ((System.currentTimeMillis() - animationStart) % Math.max(total, 1));
      int frame = 0;
      // The last frame takes whatever time is left, so the index never passes the strip.
      while (frame < frameData.length - 1 && t >= frameTimes[Math.min(frame, frameTimes.length - 1)]) {
         t -= frameTimes[Math.min(frame, frameTimes.length - 1)];
         frame++;
      }
      return frame * width();
   }

   public void drawAt(int x, int y) {
      drawTransformed(x, y, Graphics.TOP | Graphics.LEFT, 0);
   }

   public void drawAnchored(int x, int y, int anchor) {
      drawTransformed(x, y, anchor, 0);
   }

   public void drawTransformed(int x, int y, int transform) {
      drawTransformed(x, y, Graphics.TOP | Graphics.LEFT, transform);
   }

   /** The anchor's horizontal centre wins over its left and right, as its vertical centre does. */
   public void drawTransformed(int x, int y, int anchor, int transform) {
      // Transform bit 4 swaps the axes, so the anchor works on the turned size.
      int w = (transform & 4) == 0 ? width() : height();
      int h = (transform & 4) == 0 ? height() : width();
      // A 48 x 32 frame with HCENTER | BOTTOM at 100, 200 is drawn with its top-left corner at 76,
      // 168.
      x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
      y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
      // The anchor is already applied to x and y, so the region is placed top-left.
      graphics.drawRegion(image, frameX(), 0, width(), height(), transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /** Draws the top-left w x h of the image at x, y. */
   public void drawRegion(int w, int h, int x, int y) {
      if (w > 0 && h > 0) {
         // Sizes larger than the image are clipped to it; zero or negative sizes draw nothing.
         graphics.drawRegion(image, 0, 0, Math.min(w, image.getWidth()), Math.min(h, image.getHeight()), 0, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /** Draws the current frame at percent of its size, top-left at x, y, with the transform. */
   public void drawScaled(int x, int y, int transform, int percent) {
      int w = width();
      int h = height();
      // At 150 percent an 8 x 8 frame becomes 12 x 12; at 10 percent it rounds to 0 and nothing is
      // drawn.
      int sw = w * percent / 100;
      int sh = h * percent / 100;
      if (sw <= 0 || sh <= 0) {
         return;
      }
      // A new image is built on every call: the pixels are read from the current frame only, not
      // the whole strip.
      int[] source = new int[w * h];
      image.getRGB(source, 0, w, frameX(), 0, w, h);
      int[] scaled = new int[sw * sh];
      for (int row = 0; row < sh; row++) {
         for (int col = 0; col < sw; col++) {
            // Nearest-neighbour sampling: target column 5 of 12 reads source column 5 * 8 / 12 =
            // 3.
            scaled[row * sw + col] = source[(row * h / sh) * w + col * w / sw];
         }
      }
      Image result = Image.createRGBImage(scaled, sw, sh, alphaMode == 0);
      graphics.drawRegion(result, 0, 0, sw, sh, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

   // ---------------------------------------------------------------- drawing

   /** The frame's Graphics, handed in by the canvas before each frame. */
   public static Graphics graphics;
   /**
    * Four ints per saved clip, so at most 16 nested saves; each saveClip needs a matching
    * restoreClip.
    */
   private static int[] clipStack = new int[64];
   private static int clipDepth;
   private static int alphaMode;
   private static int[] frameState = new int[4];

   public static void setColor(int rgb) {
      graphics.setColor(rgb);
   }

   public static void fillRect(int x, int y, int w, int h) {
      graphics.fillRect(x, y, w, h);
   }

   public static void drawRect(int x, int y, int w, int h) {
      graphics.drawRect(x, y, w, h);
   }

   public static void drawLine(int x1, int y1, int x2, int y2) {
      graphics.drawLine(x1, y1, x2, y2);
   }

   public static void drawText(String text, int x, int y, int anchor) {
      graphics.drawString(text, x, y, anchor);
   }

   public static void drawImage(Image img, int x, int y, int anchor) {
      graphics.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
   }

   public static void clipRect(int x, int y, int w, int h) {
      graphics.clipRect(x, y, w, h);
   }

   public static void setClip(int x, int y, int w, int h) {
      graphics.setClip(x, y, w, h);
   }

   public static void resetClip() {
      graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
   }

   public static void saveClip() {
      clipStack[clipDepth++] = graphics.getClipX();
      clipStack[clipDepth++] = graphics.getClipY();
      clipStack[clipDepth++] = graphics.getClipWidth();
      clipStack[clipDepth++] = graphics.getClipHeight();
   }

   public static void restoreClip() {
      clipDepth -= 4;
      graphics.setClip(clipStack[clipDepth], clipStack[clipDepth + 1], clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
   }

   /** Starts a frame: full-screen clip, cleared to black. */
   public static void beginFrame() {
      resetClip();
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
   }

   /** Draws what sits above the scene: the HUD (on the GPS map and in the scene) and the message bar. */
   public static void flushCanvas() {
      resetClip();
      if (hudShown && !busy && (HuntGame.currentState == 108 || HuntGame.currentState == 109)) {
         // Once hideHud has run, the offset is 45, which puts the bar at hudY - 20, fully above
         // hudY; updateHud lowers it back 2 pixels a frame.
         int y = hudY + 25 - hudOffset;
         PanelRenderer.drawTitleBar(hudX, y, HUD_WIDTH);
         // Anchor 3 is HCENTER | VCENTER: the score is centred in the bar.
         Fonts.label.drawString(String.valueOf(HuntGame.dayScore), hudX + HUD_WIDTH / 2, y + HUD_HEIGHT / 2, 3);
      }
      if (messageShown) {
         int w = getMessageWidth();
         setColor(0);
         // The bar is filled before clipping, so the text is drawn over black and cut at the bar's
         // edges.
         fillRect(messageX, messageY, w, getMessageHeight());
         saveClip();
         clipRect(messageX, messageY, w, getMessageHeight());
         // Subtracting the scroll slides a long text left within the clip.
         Fonts.label.drawString(message, messageX - messageScroll, messageY + 1, Graphics.TOP | Graphics.LEFT);
         restoreClip();
      }
   }

   /** Alpha mode 0 blends the transparent pixels of scaled images; other modes draw them opaque. */
   public static void setAlphaMode(int mode) {
      alphaMode = mode;
   }

   /** Back to the default drawing state: empty clip stack, alpha blending on. */
   public static void resetState() {
      clipDepth = 0;
      alphaMode = 0;
   }

   public static void setFrameState(int slot, int value) {
      frameState[slot] = value;
   }

   // ---------------------------------------------------------------- double buffer

   public static Image backBuffer;
   public static Image frontBuffer;
   public static Image screenBuffer;

   public static void resizeScreen(int w, int h) {
      backBuffer = Image.createImage(w, h);
      // Front and back refer to the same image.
      frontBuffer = backBuffer;
   }

   /** Draws the next frames into the buffer instead of the screen. */
   public static void flushBuffer(Image buffer) {
      screenBuffer = buffer;
      // Drawing goes into the buffer until the canvas hands in the next frame's Graphics.
      graphics = buffer.getGraphics();
   }

   /** Draws the next frames on the screen again. */
   public static void flushScreen() {
      screenBuffer = null;
   }

   // ---------------------------------------------------------------- resources

   private static Hashtable images = new Hashtable();
   private static Hashtable strings;
   private static String locale;
   public static boolean testLocalisation;

   /** The image with this id, made once and kept until the cache is released. */
   public static Platform load(int id) {
      // Each id is made only once; loadDefaultSprite bypasses the cache and makes a new image
      // every time.
      Integer key = new Integer(id);
      Platform img = (Platform) images.get(key);
      if (img == null) {
         img = new Platform(loadBitmap(id), (byte) 0);
         images.put(key, img);
      }
      return img;
   }

   /**
    * The art is not shipped: every bitmap is a blank placeholder, a faint square that shows where
    * the art would be.
    */
   public static Image loadBitmap(int id) {
      // The id is ignored: every id gives the same 8 x 8 square.
      int[] pixels = new int[PLACEHOLDER_SIZE * PLACEHOLDER_SIZE];
      for (int i = 0; i < pixels.length; i++) {
         pixels[i] = PLACEHOLDER_COLOR;
      }
      return Image.createRGBImage(pixels, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, true);
   }

   public static Image loadImage(int id) {
      return loadBitmap(id);
   }

   public static Platform loadSprite(int id) {
      return load(id);
   }

   public static Platform getImage(int id) {
      return load(id);
   }

   public static Platform loadDefaultSprite() {
      return new Platform(loadBitmap(0), (byte) 0);
   }

   /** The frames of an image strip, one entry each; a placeholder strip has one frame. */
   public static int[] loadFrameData(int id) {
      return new int[] { 0 };
   }

   /** The bytes of data resource id, or null when it does not ship. */
   public static byte[] loadData(int id) {
      return readResource("/" + id + ".dat");
   }

   /** The bytes of a resource of the jar, or null when it does not ship. */
   private static byte[] readResource(String name) {
      InputStream in = Platform.class.getResourceAsStream(name);
      if (in == null) {
         return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
         byte[] buf = new byte[512];
         int n;
         // A read of zero or less bytes ends the copy; any exception gives null, not a partial
         // result.
         while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
         }
         in.close();
      }
      catch (Exception e) {
         return null;
      }
      return out.toByteArray();
   }

   public static int[] getIntArray(int id) {
      DataReader reader = new DataReader(loadData(id));
      Vector values = new Vector();
      // Reads four-byte ints until the data ends; loadData gives null when the file is not
      // present.
      while (!reader.isEnd()) {
         values.addElement(new Integer(reader.readInt()));
      }
      int[] result = new int[values.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = ((Integer) values.elementAt(i)).intValue();
      }
      return result;
   }

   /** Text id from the string table: lines of "id=text", the locale's table first. */
   public static String getString(int id) {
      if (strings == null) {
         strings = new Hashtable();
         // A locale with no table of its own falls back to the default one.
         byte[] table = locale == null ? null : readResource("/strings-" + locale + ".txt");
         if (table == null) {
            table = readResource("/strings.txt");
         }
         try {
            // When neither table is present, the exception leaves the table empty, and every id
            // gives null until setLocale drops it.
            String[] lines = splitString(new String(table, "UTF-8"), '\n');
            for (int i = 0; i < lines.length; i++) {
               int eq = lines[i].indexOf('=');
               // Lines with no '=' or an empty key are skipped; a key that is not a number ends
               // the parsing, and the lines read before it are kept.
               if (eq > 0) {
                  // trim also strips the '\r' of CRLF line endings.
                  strings.put(new Integer(Integer.parseInt(lines[i].substring(0, eq).trim())), lines[i].substring(eq + 1).trim());
               }
            }
         }
         catch (Exception e) {
         }
      }
      return (String) strings.get(new Integer(id));
   }

   /** Replaces the markers {0}, {1}, ... of the template with the values. */
   public static String format(String template, String[] values) {
      StringBuffer out = new StringBuffer(template);
      for (int i = 0; i < values.length; i++) {
         String marker = "{" + i + "}";
         // Only the first occurrence of each marker is replaced. Markers are handled in order, so
         // a value that contains a later marker gets that one replaced too.
         int at = out.toString().indexOf(marker);
         if (at >= 0) {
            out.delete(at, at + marker.length());
            out.insert(at, values[i]);
         }
      }
      return out.toString();
   }

   public static String[] toMenuItems(Vector items) {
      String[] result = new String[items.size()];
      items.copyInto(result);
      return result;
   }

   public static void setLocale(String name) {
      locale = name;
      // The next getString reads the new locale's table.
      strings = null;
   }

   /** Drops the cached images: they are made again when next used. */
   public static void clearCache() {
      releaseImages();
   }

   public static void releaseImages() {
      images.clear();
   }

   // ---------------------------------------------------------------- sprite sheets

   public static int[][][] sequenceSteps;
   public static short[][][] sequenceFrames;
   public static int[][] framePartCounts;
   public static short[][][] framePartIds;
   public static int[][][] framePartOffsets;
   public static int[] partColors;
   private static int[] partSizes;

   public static void initImages() {
      sequenceSteps = new int[SHEETS][][];
      sequenceFrames = new short[SHEETS][][];
      framePartCounts = new int[SHEETS][];
      framePartIds = new short[SHEETS][][];
      framePartOffsets = new int[SHEETS][][];
      partColors = new int[SHEETS * PARTS_PER_SHEET];
      partSizes = new int[SHEETS * PARTS_PER_SHEET];
   }

   /**
    * Builds the placeholder tables of a sheet once: sequence i is one 100 ms frame i made of one
    * rectangle part, id 896 + sheet * 16 + i.
    */
   public static void loadSheet(int sheet, int variant) {
      // A sheet is built only once; freeSprite clears it so it can be built again.
      if (sequenceSteps[sheet] != null) {
         return;
      }
      int count = 0;
      for (int r = 0; r < PLACEHOLDER_PARTS.length; r++) {
         if (PLACEHOLDER_PARTS[r][0] == sheet) {
            // The largest last sequence across the sheet's rows decides the count; sheet 12 ends
            // at sequence 5, so it gets 6.
            count = Math.max(count, PLACEHOLDER_PARTS[r][2] + 1);
         }
      }
      sequenceSteps[sheet] = new int[count][];
      sequenceFrames[sheet] = new short[count][];
      framePartCounts[sheet] = new int[count];
      framePartIds[sheet] = new short[count][];
      framePartOffsets[sheet] = new int[count][];
      // Rows are applied in order, so a later row for the same sequence overwrites an earlier one;
      // the dead-animal rows rely on this.
      for (int r = 0; r < PLACEHOLDER_PARTS.length; r++) {
         int[] row = PLACEHOLDER_PARTS[r];
         for (int seq = row[1]; row[0] == sheet && seq <= row[2]; seq++) {
            // Sequence numbers must stay under 16, or the id runs into the next sheet's parts.
            int id = sheet * PARTS_PER_SHEET + seq;
            sequenceSteps[sheet][seq] = new int[] { 100 };
            sequenceFrames[sheet][seq] = new short[] { (short) seq };
            framePartCounts[sheet][seq] = 1;
            // Sheet 13, sequence 3 gives id 13 * 16 + 3 = 211, part 896 + 211 = 1107.
            framePartIds[sheet][seq] = new short[] { (short) (896 + id) };
            // x goes in the high half and y in the low 16 bits; masking keeps a negative y from
            // filling the high half: -20, -28 packs as -20 << 16 | 0xFFE4.
            framePartOffsets[sheet][seq] = new int[] { row[5] << 16 | row[6] & 0xFFFF };
            partColors[id] = row[7];
            // Width goes in the high half, height in the low half; both are positive.
            partSizes[id] = row[3] << 16 | row[4];
         }
      }
   }

   public static void loadImage(int sheet, int variant) {
      loadSheet(sheet, variant);
   }

   public static void loadIcons(int sheet, int variant) {
      loadSheet(sheet, variant);
   }

   public static void reserveSprite(int sheet, int variant) {
      loadSheet(sheet, variant);
   }

   /** Drops the sheet's tables; the next load builds them again. */
   public static void freeSprite(int sheet, int variant) {
      sequenceSteps[sheet] = null;
      sequenceFrames[sheet] = null;
      framePartCounts[sheet] = null;
      framePartIds[sheet] = null;
      framePartOffsets[sheet] = null;
   }

   /** Width in the high half, height in the low half. */
   public static int getPartSize(int id) {
      // Image parts report the size of their loaded image; rectangle parts report the size kept by
      // loadSheet.
      return id < 896 ? load(id).width() << 16 | load(id).height() : partSizes[id - 896];
   }

   /** Ids under 896 are images; the others are filled rectangles. */
   public static boolean isImagePart(int id) {
      return id < 896;
   }

   public static int getPartTransform(int id) {
      return 0;
   }

   public static Platform getPartImage(int id, boolean flipped) {
      return load(id);
   }

   public static boolean isVisiblePart(int id) {
      // Colour -1 marks an invisible part, such as the rows of sheet 7.
      return id < 896 || partColors[id - 896] != -1;
   }

   public static int getPartType(int id) {
      return 0;
   }

   private static int[] applyTransform(int transform, int x, int y) {
      // Bit 2 mirrors x, bit 1 mirrors y, and bit 4 swaps the axes after that.
      if ((transform & 2) != 0) {
         x = -x;
      }
      if ((transform & 1) != 0) {
         y = -y;
      }
      return (transform & 4) != 0 ? new int[] { y, x } : new int[] { x, y };
   }

   /** The transform that does the part's transform, then the sprite's. */
   public static int combineTransform(int spriteTransform, int partTransform) {
      // (1, 2) has unequal, nonzero parts, so its image tells all 8 transforms apart. Part
      // transform 2 gives (-1, 2), and sprite transform 4 then gives (2, -1), which is transform
      // 6.
      int[] ax = applyTransform(spriteTransform, applyTransform(partTransform, 1, 2)[0], applyTransform(partTransform, 1, 2)[1]);
      for (int t = 0; t < 8; t++) {
         int[] bx = applyTransform(t, 1, 2);
         if (bx[0] == ax[0] && bx[1] == ax[1]) {
            return t;
         }
      }
      return 0;
   }

   /** The sheets have no scale table, so -1 leaves the asked percentage. */
   public static int lookupScale(int sheet, int variant, int scale) {
      return -1;
   }

   // ---------------------------------------------------------------- records

   private static String storeName(int record) {
      // Each record is a store of its own, holding a single entry with id 1.
      return "deer4-" + record;
   }

   /** The bytes of record n, or null when it is not there. */
   public static byte[] readRecord(int record) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName(record), false);
         // A store that does not exist throws and gives null; the finally block still closes any
         // store that was opened.
         return store.getRecord(1);
      }
      catch (Exception e) {
         return null;
      }
      finally {
         close(store);
      }
   }

   public static void writeRecord(int record, byte[] data) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName(record), true);
         // The first write adds entry 1; later writes overwrite it.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         }
         else {
            store.setRecord(1, data, 0, data.length);
         }
      }
      catch (Exception e) {
      }
      finally {
         close(store);
      }
   }

   private static void close(RecordStore store) {
      try {
         if (store != null) {
            store.closeRecordStore();
         }
      }
      catch (Exception e) {
      }
   }

   public static void deleteRecord(int record) {
      try {
         RecordStore.deleteRecordStore(storeName(record));
      }
      catch (Exception e) {
      }
   }

   public static void clearRecord(int record) {
      deleteRecord(record);
   }

   public static boolean recordExists(int record) {
      return readRecord(record) != null;
   }

   public static boolean hasRecord(int record) {
      return recordExists(record);
   }

   /** Deletes every progress record (all but the options, record 0) and forgets the progress. */
   public static void clearRecords() {
      // Record 0 holds the options and is kept.
      for (int record = 1; record <= 16; record++) {
         deleteRecord(record);
      }
      achievements = 0;
      totalScore = 0;
      // -1 means no score yet; getLevel gives 0 stars for it.
      bestScores = new int[] { -1, -1, -1, -1, -1 };
   }

   /** Keeps the achievements, record 10. */
   public static void saveAll() {
      // Big-endian, with the high byte first.
      writeRecord(ACHIEVEMENT_RECORD, new byte[] { (byte) (achievements >> 24), (byte) (achievements >> 16), (byte) (achievements >> 8), (byte) achievements });
   }

   /** Keeps the total score and the best day score of each animal, record 9. */
   public static void commitData() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writeInt(out, totalScore);
      for (int i = 0; i < bestScores.length; i++) {
         writeInt(out, bestScores[i]);
      }
      writeRecord(SCORE_RECORD, out.toByteArray());
   }

   private static void writeInt(ByteArrayOutputStream out, int value) {
      // ByteArrayOutputStream.write keeps only the low 8 bits, so this writes four bytes, high
      // byte first.
      out.write(value >> 24);
      out.write(value >> 16);
      out.write(value >> 8);
      out.write(value);
   }

   /** Reads back what saveAll and commitData keep. */
   public static void commitLoad() {
      byte[] record = readRecord(ACHIEVEMENT_RECORD);
      // A missing record leaves no achievements.
      achievements = record == null ? 0 : new DataReader(record).readInt();
      record = readRecord(SCORE_RECORD);
      bestScores = new int[] { -1, -1, -1, -1, -1 };
      totalScore = 0;
      if (record != null) {
         DataReader reader = new DataReader(record);
         totalScore = reader.readInt();
         // A shorter record leaves the rest of the animals at -1.
         for (int i = 0; i < bestScores.length && !reader.isEnd(); i++) {
            bestScores[i] = reader.readInt();
         }
      }
   }

   // ---------------------------------------------------------------- sound

   /** The sound option, kept in record 0 by GameLoop. */
   public static boolean soundOn;
   public static boolean suspended;
   private static Player player;

   /** Plays sound id once; silent while the option is off, and when the sound does not ship. */
   public static void playSound(int id) {
      // While suspended, nothing plays even with the option on.
      if (!soundOn || suspended) {
         return;
      }
      InputStream in = Platform.class.getResourceAsStream("/" + id + ".mid");
      if (in == null) {
         return;
      }
      try {
         // The previous sound is closed first, so only one plays at a time.
         stopPlayer();
         player = Manager.createPlayer(in, "audio/midi");
         player.start();
      }
      catch (Exception e) {
      }
   }

   private static void stopPlayer() {
      try {
         if (player != null) {
            player.close();
         }
      }
      catch (Exception e) {
      }
      player = null;
   }

   /** The gallery's intro music: the code names no music resource, so nothing plays. */
   public static void playIntro() {
   }

   /** The hunting scene's music, asked for every frame: no music resource is named, none plays. */
   public static void startMusic() {
   }

   public static void pauseAll() {
      stopPlayer();
   }

   // ---------------------------------------------------------------- numbers and text

   private static Random random = new Random();

   /** A random number from min up to, not including, max. */
   public static int randomInt(int min, int max) {
      // The mask keeps the remainder non-negative. max must be larger than min: equal bounds
      // divide by zero.
      return min + (random.nextInt() & 0x7FFFFFFF) % (max - min);
   }

   public static int toFixed(int value) {
      // 16.16 fixed point: toFixed(3) is 196608.
      return value << 16;
   }

   public static int fromFixed(int value) {
      // The arithmetic shift rounds down: fromFixed(-1) is -1, not 0.
      return value >> 16;
   }

   public static int fixedMul(int a, int b) {
      // The long product avoids overflow: fixedMul(196608, 32768) is 98304, that is 3 * 0.5 = 1.5.
      return (int) ((long) a * b >> 16);
   }

   public static int sinFixed(int degrees) {
      // sinFixed(90) is 65536, that is 1.0.
      return (int) (Math.sin(Math.toRadians(degrees)) * 65536);
   }

   public static int cosFixed(int degrees) {
      return (int) (Math.cos(Math.toRadians(degrees)) * 65536);
   }

   public static boolean parseBool(String value) {
      return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"));
   }

   public static String[] splitString(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;
      int at;
      while ((at = text.indexOf(separator, start)) >= 0) {
         parts.addElement(text.substring(start, at));
         start = at + 1;
      }
      // The text after the last separator is always added: "" gives one empty item, and "a," gives
      // "a" and "".
      parts.addElement(text.substring(start));
      return toMenuItems(parts);
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      }
      catch (InterruptedException e) {
      }
   }

   // ---------------------------------------------------------------- input and timers

   /** A timer that is not running. */
   private static final int IDLE = Integer.MIN_VALUE;
   /**
    * Eight timers, ids 0 to 7.
    */
   private static int[] timers = new int[] { IDLE, IDLE, IDLE, IDLE, IDLE, IDLE, IDLE, IDLE };

   /** Forgets the held keys and this frame's presses. */
   public static void resetInput() {
      SoftKeys.keyState = 0;
      SoftKeys.lastKeyState = 0;
   }

   /** Forgets this frame's presses but the key bits in keep. */
   public static void clearEvents(int keep) {
      SoftKeys.lastKeyState &= keep;
   }

   /** In the hunting scene the left soft key (labelled GPS) asks to go back to the map. */
   public static void pollKeys() {
      if (HuntGame.currentState == 109 && !MessageBox.visible && SoftKeys.wasKeyPressed(0x400000)) {
         bonusReady = true;
      }
   }

   public static void resetTimers() {
      for (int i = 0; i < timers.length; i++) {
         timers[i] = IDLE;
      }
   }

   public static void startTimer(int id, int ms) {
      timers[id] = ms;
   }

   /** True once: on the tick that took timer id to zero, elapsed being that tick's time. */
   public static boolean timerExpired(int id, int elapsed) {
      // A timer started at 0 reads as expired right away, until the next tick stops it.
      return timers[id] != IDLE && timers[id] <= 0;
   }

   /** Advances the timers and scrolls a message wider than the bar. */
   public static void tick(int elapsed) {
      for (int i = 0; i < timers.length; i++) {
         // A timer that reached zero on the last tick stops on this one.
         timers[i] = timers[i] > 0 ? timers[i] - elapsed : IDLE;
      }
      if (messageShown && message != null) {
         int overflow = Fonts.label.stringWidth(message) - messageView;
         // Scrolling wraps at overflow + 40, so the text runs 40 pixels past its end before it
         // restarts. A 300-pixel text in a 240-pixel bar wraps at 100; a 50 ms tick moves it 2
         // pixels, and a short tick still moves it 1.
         messageScroll = overflow <= 0 ? 0 : (messageScroll + Math.max(1, elapsed / 20)) % (overflow + 40);
      }
   }

   // ---------------------------------------------------------------- message bar

   private static String message;
   private static boolean messageShown;
   private static int messageX;
   private static int messageY;
   private static int messageView = 240;
   private static int messageScroll;
   private static boolean busy;

   public static void setMessage(String text) {
      // The scroll restarts only when the text changes, so setting the same text every frame keeps
      // it moving.
      if (text == null || !text.equals(message)) {
         messageScroll = 0;
      }
      message = text;
   }

   public static void showMessage() {
      // A null message cannot be shown.
      messageShown = message != null;
   }

   public static void showMessage(String text) {
      setMessage(text);
      showMessage();
   }

   public static void hideMessage() {
      messageShown = false;
   }

   public static void setMessagePosition(int x, int y) {
      messageX = x;
      messageY = y;
   }

   /** The bar's width: the text's, at most the space between the soft keys. */
   public static int getMessageWidth() {
      return message == null ? 0 : Math.min(Fonts.label.stringWidth(message), messageView);
   }

   public static int getMessageHeight() {
      return Fonts.label.getHeight() + 2;
   }

   /** Sets the bar's width. */
   public static void setViewHeight(int width) {
      // Despite the name, this sets the width.
      messageView = width;
   }

   public static void resetScreen() {
      hideMessage();
      message = null;
      messageView = GameLoop.screenWidth;
   }

   /** Centres the bar again for the text it now holds. */
   public static void markDirty() {
      // A 100-pixel bar with halfWidth 120 starts at x 70; call this after the text changes.
      messageX = GameLoop.halfWidth - getMessageWidth() / 2;
   }

   /** A message box opens: it takes the input and the bar steps aside. */
   public static void beginModal() {
      hideMessage();
      resetInput();
   }

   /** A loading text shows in the message bar until the loading is done. */
   public static void setLoading(boolean loading, String text) {
      if (loading) {
         showMessage(text);
      }
      else {
         hideMessage();
      }
   }

   /** A busy scene (the shooting gallery) has no HUD. */
   public static void setBusy(boolean value) {
      busy = value;
   }

   // ---------------------------------------------------------------- GPS-map cursor

   private static int cursorX;
   private static int cursorY;
   private static int cursorMinX;
   private static int cursorMinY;
   private static int cursorMaxX = 240;
   private static int cursorMaxY = 320;
   private static boolean notice;
   private static Thread noticeFrom;

   public static int getCursorX() {
      return cursorX;
   }

   public static int getCursorY() {
      return cursorY;
   }

   public static void setCursorX(int x) {
      cursorX = x;
   }

   public static void setCursorY(int y) {
      cursorY = y;
   }

   /** The cursor stays within minX..maxX and minY..maxY. */
   public static void setCursorBounds(int minX, int minY, int maxX, int maxY) {
      cursorMinX = minX;
      cursorMinY = minY;
      cursorMaxX = maxX;
      cursorMaxY = maxY;
   }

   /** Moves the cursor with the held direction keys, 80 pixels a second. */
   public static void updateCursor(int elapsed) {
      // Each tick moves at least 1 pixel: 40 ms gives 40 * 80 / 1000 = 3.
      int step = Math.max(1, elapsed * 80 / 1000);
      // Opposite keys cancel each other; the cursor is clamped only after every move.
      if (SoftKeys.isKeyHeld(0x100)) {
         cursorY -= step;
      }
      if (SoftKeys.isKeyHeld(0x80)) {
         cursorY += step;
      }
      if (SoftKeys.isKeyHeld(0x40)) {
         cursorX -= step;
      }
      if (SoftKeys.isKeyHeld(0x20)) {
         cursorX += step;
      }
      // Clamping after the moves keeps the cursor inside the bounds, even for a large step.
      cursorX = Math.max(cursorMinX, Math.min(cursorMaxX, cursorX));
      cursorY = Math.max(cursorMinY, Math.min(cursorMaxY, cursorY));
   }

   /** A cross at the cursor inside its detection box. */
   public static void drawCursor() {
      setColor(0xFFFFFF);
      drawLine(cursorX - 6, cursorY, cursorX + 6, cursorY);
      drawLine(cursorX, cursorY - 6, cursorX, cursorY + 6);
      setColor(0x80FF80);
      // The box reaches CURSOR_RANGE on each side of the cursor.
      drawRect(cursorX - CURSOR_RANGE, cursorY - CURSOR_RANGE, CURSOR_RANGE << 1, CURSOR_RANGE << 1);
   }

   public static int getCursorRangeX() {
      return CURSOR_RANGE;
   }

   public static int getCursorRangeY() {
      return CURSOR_RANGE;
   }

   public static int getMarkRadius() {
      return MARK_RADIUS;
   }

   public static int getMaxMarks() {
      return MAX_MARKS;
   }

   /** The animals are spooked: a sound and a message. */
   public static void triggerAlarm() {
      playSound(ALARM_SOUND);
      showMessage(getString(ALARM_TEXT));
      // The bar is centred again, because the alarm text changes its width.
      markDirty();
   }

   public static boolean hasNotice() {
      return notice;
   }

   public static void setNotice(boolean flag, Thread from) {
      notice = flag;
      noticeFrom = from;
   }

   public static Thread getPlayer() {
      return noticeFrom;
   }

   // ---------------------------------------------------------------- HUD

   public static int hudOffset;
   private static int hudX;
   private static int hudY;
   private static boolean hudShown;
   private static boolean bonusReady;

   public static void setHudPosition(int x, int y) {
      hudX = x;
      hudY = y;
   }

   public static int getPanelWidth() {
      return HUD_WIDTH;
   }

   /** Slides a hidden HUD back in, two pixels a frame. */
   public static void updateHud() {
      hudOffset = Math.max(0, hudOffset - 2);
   }

   /** Pushes the HUD up out of view; updateHud brings it back. */
   public static void hideHud() {
      hudOffset = HUD_HEIGHT + 25;
   }

   /** The HUD is on from the first hunting day's map. */
   public static void setFlag() {
      hudShown = true;
   }

   /** True once after the hunter asked to go back to the GPS map. */
   public static boolean isBonusReady() {
      boolean ready = bonusReady;
      // The request is cleared as it is read, so only one caller sees it.
      bonusReady = false;
      return ready;
   }

   /** A new scene starts with no request to leave it. */
   public static void prepareGame() {
      bonusReady = false;
   }

   // ---------------------------------------------------------------- hunter's progress

   private static int level;
   private static int stage;
   private static int achievements;
   private static int[] bestScores = new int[] { -1, -1, -1, -1, -1 };
   public static int totalScore;
   public static boolean hintFlag;
   public static boolean warnFlag;
   public static boolean alertFlag;
   /** Demo limit: 0 means none. */
   public static int maxDays;
   public static int fallbackSource;
   public static int fallbackScreen;

   public static void setLevel(int value) {
      level = value;
   }

   public static int getLevel() {
      return level;
   }

   public static void setStage(int value) {
      stage = value;
   }

   public static int getStage() {
      return stage;
   }

   /** Stars 0..5 of animal slot: its best day score against its target in this country. */
   public static int getLevel(int slot) {
      // A best of 600 against a target of 1000 gives 3 stars; anything of twice the target or more
      // is capped at 5.
      return bestScores[slot] <= 0 ? 0 : Math.min(5, bestScores[slot] * 5 / HuntGame.targetScores[HuntGame.getCountryIndex()][slot]);
   }

   public static int getBestScore(int animal) {
      return bestScores[animal];
   }

   /** Keeps the selected animal's best day score. */
   public static void reportScore(int dayScore) {
      if (dayScore > bestScores[HuntGame.selectedIndex]) {
         bestScores[HuntGame.selectedIndex] = dayScore;
      }
      // The record is written even when the score is not a new best.
      commitData();
   }

   /** The target score of animal slot in this country. */
   public static int getItemValue(int slot) {
      return HuntGame.targetScores[HuntGame.getCountryIndex()][slot];
   }

   /** Country slot is unlocked. */
   public static boolean isItemChecked(int slot) {
      return HuntGame.isCountryUnlocked(slot);
   }

   /** Option slot 0, the sound, is on. */
   public static boolean isOptionChecked(int slot) {
      return slot == 0 && soundOn;
   }

   /** Animal slot is unlocked. */
   public static boolean isEntryChecked(int slot) {
      return HuntGame.isAnimalUnlocked(slot);
   }

   public static void unlockAchievement(int n) {
      if (!hasAchievement(n)) {
         // Bits 0 to 31; only a new achievement is written to the record.
         achievements |= 1 << n;
         saveAll();
      }
   }

   public static boolean hasAchievement(int n) {
      return (achievements & 1 << n) != 0;
   }

   // ---------------------------------------------------------------- background tasks 15 and 18

   public static boolean running;
   public static int argA;
   public static int argB;
   public static int argC;
   public static int argD;

   /** Task 15: keeps the progress in the background. */
   public static void processTask() {
      saveAll();
      commitData();
   }

   /** One step of task 18: advances the timers and the message bar by elapsed ms, then rests. */
   public static void step(int elapsed, int rest, int c, int d) {
      tick(elapsed);
      sleep(rest);
   }

   // ---------------------------------------------------------------- platform

   public static void launchUrl(MIDlet midlet, String url) {
      try {
         midlet.platformRequest(url);
      }
      catch (Exception e) {
      }
      // The MIDlet is always destroyed, even when the request fails.
      midlet.notifyDestroyed();
   }

   /** Shows the ended round's result in the message bar. */
   public static void showRoundResult(boolean show, Round round) {
      if (show) {
         setMessage(getString(RESULT_TEXTS[round.getResult()]));
         showMessage();
         markDirty();
      }
   }
}
