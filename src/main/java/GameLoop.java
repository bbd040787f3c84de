/*
 * Runs a MIDlet's frame loop and keeps its global settings in static fields. Settings come from
 * application properties through getProperty, so midlet must be set before createCanvas or
 * loadSettings are called. createCanvas then sizes the screen through setScreenSize, which honours
 * a forced orientation. resumeGame starts a new gameThread on the canvas, and runLoop ticks App,
 * paints via paintFrame and sleeps until pauseGame or a newer resume replaces gameThread. The tick
 * in runLoop, paintFrame and the step in task 18 all lock midlet, so those never overlap. The
 * sound flag is kept in record 0 by loadOptions and saveOptions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameLoop
{
    /**
     * loadSettings sets index 0 from the upsell property and index 2 from the demo property.
     */
    public static final boolean[] featureFlags;
    public static GameCanvas canvas;
    public static DEER4 midlet;
    /**
     * Frame gap in milliseconds above which runLoop calls pauseGame while HuntGame is in state 108
     * or 109; zero turns the check off.
     */
    private static int idleThreshold;
    /**
     * Sleep per frame in milliseconds while no background task is active; loadSettings defaults it
     * to 60.
     */
    private static int minimumDelay;
    /**
     * One slot per task type, 19 in all, which runTask clears when its task ends; the array also
     * serves as the lock for activeTasks.
     */
    public static Thread[] threads;
    /**
     * Selects which branch runTask runs, and which threads slot it clears afterwards.
     */
    public static int taskType;
    public static Object[] taskArgs;
    /**
     * runLoop sets this just before repainting and paintFrame clears it, so App.render runs at
     * most once per loop frame.
     */
    private static boolean canDraw;
    /**
     * Starts true, so nothing ticks until resumeGame runs.
     */
    private static boolean paused;
    /**
     * Set by every pauseGame call and cleared at the start of each frame; while it is set,
     * paintFrame resets input after rendering.
     */
    private static boolean pendingPause;
    public static int screenHeight;
    public static int screenWidth;
    public static int halfHeight;
    public static int halfWidth;
    private static boolean doubleBuffer;
    /**
     * Either "landscape", "portrait" or null, from the forced-orientation property; null disables
     * every orientation check.
     */
    public static String orientation;
    /**
     * Size last seen while the device matched the forced orientation; zero means none has been
     * seen yet.
     */
    private static int savedHeight;
    private static int savedWidth;
    public static String[] softkeyLabels;
    public static String[] reversedSoftkeyLabels;
    public static String exitUrl;
    /**
     * frameDelta is reused when a gap is too long to trust, and totalTime accumulates every
     * elapsed value.
     */
    private static long lastFrameTime;
    private static long frameDelta;
    private static long totalTime;
    /**
     * Read by runLoop without a lock and changed by runTask under the threads lock.
     */
    public static int activeTasks;
    public static Thread gameThread;
    /**
     * Thread currently inside runLoop's frame loop, or null; claimed and released under the canvas
     * lock.
     */
    private static Thread loopOwner;
    public static String wapType;
    public static String upsellUrl;
    public static int nokiaGOffset;
    public static boolean useSkyLayer;
    public static boolean cheatsEnabled;
    public static boolean ignoreNotify;
    /**
     * Added to every height passed to setScreenSize.
     */
    private static int variance;
    public static String version;
    public static boolean needsInit;
    public static int listXOffset;
    public static boolean thinSkillScreen;
    public static int textboxArrowOffset;
    public static boolean switchScreenShown;
    
    static {
        featureFlags = new boolean[3];
        GameLoop.idleThreshold = 0;
        GameLoop.minimumDelay = 0;
        GameLoop.threads = new Thread[19];
        GameLoop.canDraw = true;
        GameLoop.paused = true;
        GameLoop.pendingPause = false;
        GameLoop.savedHeight = 0;
        GameLoop.savedWidth = 0;
        GameLoop.softkeyLabels = new String[] { "4/6", "2/8", "OK/5", "1", "Left Softkey", "Right Softkey" };
        GameLoop.reversedSoftkeyLabels = new String[] { "4/6", "2/8", "OK/5", "1", "Right Softkey", "Left Softkey" };
        GameLoop.exitUrl = null;
        GameLoop.activeTasks = 0;
        GameLoop.loopOwner = null;
        GameLoop.useSkyLayer = false;
        GameLoop.ignoreNotify = false;
        GameLoop.needsInit = true;
        GameLoop.switchScreenShown = false;
    }
    
    GameLoop() {
    }
    
    /**
     * Reads orientation and variance before calling setScreenSize, because setScreenSize uses
     * both; a variance property that is not an integer throws NumberFormatException here.
     */
    public static GameCanvas createCanvas() {
        GameLoop.canvas = new GameCanvas();
        GameLoop.orientation = getProperty("Glu-Force-Orientation", null);
        GameLoop.variance = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
        setScreenSize(GameLoop.canvas.getWidth(), GameLoop.canvas.getHeight());
        return GameLoop.canvas;
    }
    
    public static void collectGarbage() {
        System.gc();
    }
    
    /**
     * Counting itself in activeTasks makes runLoop switch to a fixed 100 ms sleep while any task
     * runs.
     */
    public static void runTask() {
        synchronized (GameLoop.threads) {
            ++GameLoop.activeTasks;
        }
        try {
            switch (GameLoop.taskType) {
                case 0: {
                    App.saveOptions();
                    break;
                }
                case 16: {
                    HuntGame.resumeScene();
                    break;
                }
                case 4: {
                    HuntGame.resumeScene();
                    break;
                }
                case 3: {
                    GameLoop.midlet.notifyDestroyed();
                    break;
                }
                // Opens the URL held in taskArgs[0], waits 100 ms, then ends the MIDlet.
                case 2: {
                    GameLoop.midlet.platformRequest((String) GameLoop.taskArgs[0]);
                    Platform.sleep(100L);
                    GameLoop.midlet.notifyDestroyed();
                    break;
                }
                case 15: {
                    Platform.processTask();
                    break;
                }
                case 18: {
                    // Loops as long as Platform.running is true, and locks the midlet around
                    // each step so it cannot overlap App.tick in runLoop.
                    while (Platform.running) {
                        synchronized (GameLoop.midlet) {
                            Platform.step(Platform.argA, Platform.argB, Platform.argC, Platform.argD);
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Exceptions end the task quietly; the finally block still runs, so the counter and
            // the slot are restored.
            return;
        }
        finally {
            synchronized (GameLoop.threads) {
                --GameLoop.activeTasks;
            }
            // Clears the slot indexed by taskType as it stands when the task finishes.
            GameLoop.threads[GameLoop.taskType] = null;
        }
    }
    
    /**
     * When demoOnly is true, only the demo flag is read; otherwise all the other JAD settings are
     * read. Integer properties that cannot be parsed throw NumberFormatException out of this
     * method.
     */
    public static void loadSettings(final boolean demoOnly) {
        if (demoOnly) {
            GameLoop.featureFlags[2] = Platform.parseBool(getProperty("Glu-Demo-Enabled", null));
        }
        else {
            GameLoop.useSkyLayer = Platform.parseBool(getProperty("Glu-Use-Sky-Layer", null));
            GameLoop.version = getProperty("MIDlet-Version", "1.0.0");
            Platform.setLocale(getProperty("Glu-Locale", null));
            // With no property set, the defaults -6, -7 and -11 are used.
            SoftKeys.leftKeyCode = Integer.parseInt(getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
            SoftKeys.rightKeyCode = Integer.parseInt(getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
            SoftKeys.menuKeyCode = Integer.parseInt(getProperty("Glu-Back-Key-Code", String.valueOf(-11)));
            SoftKeys.init(Platform.parseBool(getProperty("Glu-Softkey-Reverse", null)));
            GameLoop.nokiaGOffset = Integer.parseInt(getProperty("Glu-Nokia-G-Offset", "0"));
            final String keyTrans;
            // An empty value is treated the same as a missing one.
            if ((keyTrans = getProperty("Glu-Key-Trans", null)) != null && !keyTrans.equals("")) {
                try {
                    final String[] codes;
                    // Key translation table is a space-separated list of key code pairs
                    if (((codes = Platform.splitString(keyTrans, ' ')).length & 0x1) == 0x0) {
                        // Pairs are not checked further; for example "1 2 3" has an odd count and
                        // is ignored. keyRemap is replaced only after every entry parses, so a bad
                        // number keeps the previous table.
                        final int[] keyRemap = new int[codes.length];
                        for (int i = 0; i < keyRemap.length; ++i) {
                            keyRemap[i] = Integer.parseInt(codes[i]);
                        }
                        SoftKeys.keyRemap = keyRemap;
                    }
                }
                catch (Exception ex) {}
            }
            final String controlTable;
            if ((controlTable = getProperty("Glu-Control-Table", null)) != null && !controlTable.equals("")) {
                try {
                    // Labels are split on '~' and overwrite softkeyLabels in order; any exception
                    // during the split or the copy is swallowed, keeping the labels already
                    // copied.
                    final String[] labels = Platform.splitString(controlTable, '~');
                    for (int j = 0; j < labels.length || j < GameLoop.softkeyLabels.length; ++j) {
                        GameLoop.softkeyLabels[j] = labels[j];
                    }
                }
                catch (Exception ex) {}
            }
            SoftKeys.clearOnRelease = Platform.parseBool(getProperty("Glu-Release-All-Keys", null));
            GameLoop.ignoreNotify = Platform.parseBool(getProperty("Glu-Ignore-Notify", null));
            GameLoop.wapType = getProperty("Glu-Wap-Type", "0");
            // Type "2" is stored as "1", so later code only sees the other values.
            if (GameLoop.wapType.equals("2")) {
                GameLoop.wapType = "1";
            }
            GameLoop.featureFlags[0] = Platform.parseBool(getProperty("Glu-Upsell-Enabled", null));
            // upsellUrl is read only when upsell is enabled; otherwise it keeps its earlier value.
            if (GameLoop.featureFlags[0]) {
                GameLoop.upsellUrl = getProperty("Glu-Upsell-URL", null);
            }
            GameLoop.doubleBuffer = Platform.parseBool(getProperty("Glu-Use-Double-Buffer", null));
            GameLoop.cheatsEnabled = Platform.parseBool(getProperty("Glu-Cheats-Enable", null));
            Platform.testLocalisation = Platform.parseBool(getProperty("Glu-Test-Localisation", null));
            GameLoop.idleThreshold = Integer.parseInt(getProperty("Glu-Idle-Threshold", "0"));
            GameLoop.minimumDelay = Integer.parseInt(getProperty("Glu-Minimum-Delay", "60"));
            GameLoop.listXOffset = Integer.parseInt(getProperty("Glu-List-XOffset", "0"));
            GameLoop.thinSkillScreen = Platform.parseBool(getProperty("Glu-Skill-Screen-Thin", "false"));
            GameLoop.textboxArrowOffset = Integer.parseInt(getProperty("Glu-Textbox-bottom-arrow-offset", "0"));
        }
    }
    
    /**
     * Sound is turned on only after the boolean is read successfully; every other path ends with
     * soundOn false.
     */
    public static void loadOptions() {
        boolean loaded = false;
        if (Platform.recordExists(0)) {
            ByteArrayInputStream in = null;
            DataInputStream dataInStream = null;
            try {
                // The record holds a single boolean at its start; a missing or unreadable record
                // leaves the sound off.
                final byte[] record = Platform.readRecord(0);
                in = new ByteArrayInputStream(record);
                dataInStream = new DataInputStream(in);
                Platform.soundOn = dataInStream.readBoolean();
                loaded = true;
                in.close();
                dataInStream.close();
            }
            catch (IOException e) {
                // Unreadable record: discard it
                Platform.deleteRecord(0);
            }
            finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (dataInStream != null) {
                        dataInStream.close();
                    }
                }
                catch (IOException ex) {}
            }
        }
        if (!loaded) {
            Platform.soundOn = false;
        }
    }
    
    /**
     * Serialises soundOn into a 512-byte record 0; an IOException is swallowed and nothing is
     * written.
     */
    public static void saveOptions() {
        ByteArrayOutputStream out = null;
        DataOutputStream dataOutStream = null;
        try {
            out = new ByteArrayOutputStream(512);
            dataOutStream = new DataOutputStream(out);
            dataOutStream.writeBoolean(Platform.soundOn);
            // Pad the record to a fixed size of 512 bytes
            int i = 512 - out.size();
            while (i > 0) {
                out.write(0);
                --i;
            }
            out.close();
            // toByteArray still returns the bytes after close, because closing a
            // ByteArrayOutputStream has no effect.
            Platform.writeRecord(0, out.toByteArray());
            out.close();
            dataOutStream.close();
        }
        catch (IOException ex2) {}
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (dataOutStream != null) {
                    dataOutStream.close();
                }
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * The configured variance is added to the height before anything else.
     */
    public static void setScreenSize(int width, int height) {
        height += GameLoop.variance;
        if (GameLoop.orientation != null) {
            // Remember the size seen in the forced orientation; otherwise swap or reuse it
            if ((GameLoop.orientation.equals("landscape") && height < width) || (GameLoop.orientation.equals("portrait") && height > width)) {
                GameLoop.savedHeight = height;
                GameLoop.savedWidth = width;
            }
            else if (GameLoop.savedHeight == 0) {
                final int swapped = height;
                height = width;
                width = swapped;
            }
            else {
                height = GameLoop.savedHeight;
                width = GameLoop.savedWidth;
            }
            // Under a forced orientation the buffer is resized to the canvas's raw size, not to
            // the swapped or saved one.
            if (GameLoop.doubleBuffer) {
                Platform.resizeScreen(GameLoop.canvas.getWidth(), GameLoop.canvas.getHeight());
            }
        }
        else if (GameLoop.doubleBuffer && (Platform.backBuffer == null || height > GameLoop.screenHeight || width > GameLoop.screenWidth)) {
            Platform.resizeScreen(width, height);
        }
        GameLoop.screenWidth = width;
        // Halves by unsigned shift; for example a width of 240 gives 120.
        GameLoop.halfWidth = width >>> 1;
        GameLoop.screenHeight = height;
        GameLoop.halfHeight = height >>> 1;
    }
    
    /**
     * Only one thread runs the frame loop at a time, and the loop exits as soon as gameThread no
     * longer equals the owner. That happens when pauseGame(true) clears gameThread, when
     * resumeGame starts a newer one, or on exit.
     */
    public static void runLoop() {
        GameLoop.exitUrl = null;
        final Thread currentThread = Thread.currentThread();
        synchronized (GameLoop.canvas) {
            // A thread that is not the current gameThread gives up at once. The current one polls
            // every 50 ms until the previous loop releases ownership.
            while (GameLoop.loopOwner != null) {
                if (GameLoop.gameThread != currentThread) {
                    return;
                }
                Platform.sleep(50L);
            }
            GameLoop.loopOwner = currentThread;
        }
        do {
            GameLoop.pendingPause = false;
            long now;
            long elapsed;
            // Wait until at least 10 ms have passed since the previous frame
            for (now = System.currentTimeMillis(), elapsed = now - GameLoop.lastFrameTime; elapsed < 10L; elapsed = now - GameLoop.lastFrameTime) {
                now = System.currentTimeMillis();
                elapsed = now - GameLoop.lastFrameTime;
            }
            GameLoop.lastFrameTime = now;
            // pauseGame(false) leaves paused unchanged, so the loop keeps running; it only
            // triggers the pause side effects, such as flagging the hunt as interrupted.
            if (GameLoop.idleThreshold > 0 && elapsed > GameLoop.idleThreshold && (HuntGame.currentState == 109 || HuntGame.currentState == 108)) {
                pauseGame(false);
            }
            // A gap over one second, for example 5000 ms after a suspend, is replaced by the
            // previous delta, so the game does not jump ahead. resumeGame sets that delta to 1000.
            if (elapsed > 1000L) {
                elapsed = GameLoop.frameDelta;
            }
            GameLoop.frameDelta = elapsed;
            // While the device is held in the wrong orientation, this repeats every frame.
            if (GameLoop.orientation != null && ((GameLoop.orientation.equals("landscape") && GameLoop.canvas.getHeight() >= GameLoop.canvas.getWidth()) || (GameLoop.orientation.equals("portrait") && GameLoop.canvas.getHeight() <= GameLoop.canvas.getWidth()))) {
                pauseGame(false);
            }
            if (GameLoop.paused) {
                Platform.sleep(50L);
            }
            else {
                synchronized (GameLoop.midlet) {
                    // Screen flushing and soft-key updates run only once App.state is above 3;
                    // App.tick runs in every unpaused frame.
                    if (App.state > 3) {
                        Platform.flushScreen();
                        SoftKeys.update((int)elapsed);
                    }
                    App.tick((int)elapsed);
                }
                // State 40 ends the app. Clearing gameThread ends this loop after the current
                // frame, then exitUrl is launched if one is set, and otherwise the MIDlet is
                // destroyed.
                if (App.state == 40) {
                    GameLoop.gameThread = null;
                    if (GameLoop.exitUrl != null) {
                        Platform.launchUrl(GameLoop.midlet, GameLoop.exitUrl);
                    }
                    else {
                        GameLoop.midlet.notifyDestroyed();
                    }
                }
            }
            if (!GameLoop.paused) {
                GameLoop.canDraw = true;
                // In double-buffer mode the frame is first painted into the front buffer.
                // serviceRepaints then blocks until the canvas has processed the repaint.
                if (GameLoop.doubleBuffer && Platform.frontBuffer != null) {
                    Platform.flushBuffer(Platform.frontBuffer);
                    paintFrame();
                }
                GameLoop.canvas.repaint();
                GameLoop.canvas.serviceRepaints();
            }
            long sleepTime = 100L;
            if (GameLoop.activeTasks == 0) {
                // With no tasks active, 0 - elapsed is always at most zero, so the sleep equals
                // minimumDelay whenever that is positive. When tasks are active, the loop sleeps a
                // fixed 100 ms.
                sleepTime = Math.max(0L - elapsed, GameLoop.minimumDelay);
            }
            GameLoop.totalTime += elapsed;
            if (sleepTime > 0L) {
                Platform.sleep(sleepTime);
            }
        } while (GameLoop.gameThread == GameLoop.loopOwner);
        // Releases ownership so a waiting gameThread can enter the loop.
        GameLoop.loopOwner = null;
    }
    
    /**
     * Runs under the midlet lock, so it never overlaps App.tick. Exceptions during painting are
     * swallowed, and the frame is simply lost.
     */
    public static void paintFrame() {
        try {
            synchronized (GameLoop.midlet) {
                // When a separate back buffer is in use, it is copied to the screen without
                // re-rendering.
                if (GameLoop.doubleBuffer && Platform.screenBuffer != Platform.frontBuffer) {
                    Platform.drawImage(Platform.backBuffer, 0, 0, 0);
                }
                else {
                    if (GameLoop.canDraw) {
                        // While the device is in the wrong orientation, the screen shows a prompt
                        // instead of the game. Returning here skips clearing canDraw, so the
                        // prompt is redrawn on the next paint.
                        if (GameLoop.orientation != null) {
                            if ((GameLoop.orientation.equals("landscape") && GameLoop.canvas.getHeight() >= GameLoop.canvas.getWidth()) || (GameLoop.orientation.equals("portrait") && GameLoop.canvas.getHeight() <= GameLoop.canvas.getWidth())) {
                                GameLoop.switchScreenShown = true;
                                Platform.clipRect(0, 0, GameLoop.canvas.getWidth(), GameLoop.canvas.getHeight());
                                Platform.setColor(0);
                                Platform.fillRect(0, 0, GameLoop.canvas.getWidth(), GameLoop.canvas.getHeight());
                                Platform.setColor(16777215);
                                Platform.drawText("Please switch your", GameLoop.canvas.getWidth() / 2, GameLoop.canvas.getHeight() / 2 - 2, 33);
                                Platform.drawText("screen to continue.", GameLoop.canvas.getWidth() / 2, GameLoop.canvas.getHeight() / 2 + 2, 17);
                                return;
                            }
                            GameLoop.switchScreenShown = false;
                        }
                        else if (GameLoop.needsInit) {
                            Platform.resetInput();
                            Platform.clearEvents(0);
                            GameLoop.needsInit = false;
                        }
                        Platform.clearEvents(0);
                        App.render();
                        SoftKeys.paintSoftKeys();
                        // While a pause is pending, input gathered during the frame is discarded.
                        if (GameLoop.pendingPause) {
                            Platform.resetInput();
                            Platform.clearEvents(0);
                        }
                    }
                }
                GameLoop.canDraw = false;
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * stopLoop true also clears gameThread and marks the game and the platform as suspended, which
     * ends runLoop's loop. The body runs only while not paused, but pendingPause is set on every
     * call.
     */
    protected static void pauseGame(final boolean stopLoop) {
        if (!GameLoop.paused) {
            if (stopLoop) {
                GameLoop.gameThread = null;
                GameLoop.paused = true;
                Platform.suspended = true;
            }
            Platform.pauseAll();
            // A refresh is requested only when an idle threshold is configured and the
            // switch-orientation prompt was on screen.
            if (GameLoop.idleThreshold != 0 && GameLoop.switchScreenShown) {
                App.pendingRefresh = true;
            }
            if (HuntGame.currentState == 109 || HuntGame.currentState == 108) {
                HuntGame.interrupted = true;
            }
            // Clearing key state and setting needsInit keeps keys held before the pause from
            // acting afterwards.
            SoftKeys.clearKeyState(-1);
            GameLoop.needsInit = true;
        }
        GameLoop.pendingPause = true;
    }
    
    protected static void resumeGame() {
        // Does nothing unless paused; the new gameThread makes any older loop exit once it sees
        // the change.
        if (GameLoop.paused) {
            GameLoop.paused = false;
            Platform.suspended = false;
            // Resetting the clock keeps the pause's length out of the first frame's elapsed time.
            GameLoop.lastFrameTime = System.currentTimeMillis();
            GameLoop.frameDelta = 1000L;
            (GameLoop.gameThread = new Thread(GameLoop.canvas)).start();
            // The screen is re-measured only once App.state is 4 or above and a canvas exists.
            if (App.state < 4 || GameLoop.canvas == null) {
                return;
            }
            setScreenSize(GameLoop.canvas.getWidth(), GameLoop.canvas.getHeight());
        }
    }
    
    /**
     * Resets the frame clock as resumeGame does, so the next frame does not count the time before.
     */
    public static void resetFrame() {
        GameLoop.lastFrameTime = System.currentTimeMillis();
        GameLoop.frameDelta = 1000L;
    }
    
    /**
     * Missing properties give defaultValue; present ones are returned trimmed, so a value of
     * spaces becomes empty.
     */
    public static String getProperty(final String key, final String defaultValue) {
        final String appProperty;
        if ((appProperty = GameLoop.midlet.getAppProperty(key)) == null) {
            return defaultValue;
        }
        return appProperty.trim();
    }
    
    /**
     * A square screen counts as not portrait.
     */
    public static boolean isPortrait() {
        if (GameLoop.canvas.getWidth() < GameLoop.canvas.getHeight()) {
            return true;
        }
        return false;
    }
}
