/*
 * Runs the hunting game's top-level flow as a numeric state machine. changeState performs the
 * entry work for a state, updateFrame handles input and timing each frame and returns the state to
 * move to (0 when it picks none), and renderScreen draws whichever state is current. Per-country
 * and per-animal tuning tables are read through getters indexed by countryIndex and selectedIndex,
 * so both must be set before a round starts. Round totals from HuntWorld are folded into day
 * counters and persistent stats. Progress, unlocks, top hunts, high scores and day stats are
 * written to numbered Platform records as high-byte-first streams, and loadProgress reads them
 * back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class HuntGame {
   /**
    * The state being left, set by changeState on every pass; resumeScene and states 107, 110 and
    * 112 branch on it. It stays -1 until the first change.
    */
   private static int prevState                      = -1;
   public static boolean flowActive                  = false;
   /**
    * Set by resumeScene and cleared by exitPlayScene and resetSceneState. In modes 0 and 2, false
    * makes resumeScene reset the clock and wave counts before loading the level; true only reloads
    * the level.
    */
   private static boolean sceneReady                 = false;
   public static boolean milestoneReached                   = false;
   public static boolean hintShown                     = false;
   public static boolean needsRefresh                  = false;
   public static final int[] screenIds            = new int[] {
      50331904, 50331905, 50331906, 50331907, 50331908
   };
   /**
    * String keys for animal names, indexed by selectedIndex; getAnimalName reads them, and state
    * 117 compares dialog choices against the same strings for indexes 4 and 3.
    */
   private static int[] animalNameKeys   = new int[] {
      570360441, 570360144, 570360332, 570360234, 570360224
   };
   /**
    * One flag per entry in tipKeys. Only the most recent tip stays flagged, so a tip is not
    * repeated back to back but can appear again once another tip has been shown.
    */
   private static boolean[] tipShown = new boolean[21];
   private static final int[] tipKeys = new int[] {
      570360382, 570360491, 570360249, 570360194, 570360271, 570360380, 570360365, 570360313, 570360401, 570360403, 570360167, 570360160, 570360185, 570360477, 570360170, 570360435,
      570360126, 570360118, 570360276, 570360331, 570360474
   };
   /**
    * Animal index 0..4. It selects the column of targetScores, maxRounds, timeLimits, animalSlots
    * and animalNameKeys.
    */
   public static int selectedIndex;
   /**
    * Country index 0..3. It selects the row of the range tables, targetScores, maxRounds,
    * countryDays and regionNameKeys.
    */
   private static int countryIndex;
   /**
    * Day totals added from HuntWorld on entry to states 107 and 112 and cleared together by
    * resetDayCounters.
    */
   private static int dayPointsBase          = 0;
   private static int dayPointsExtra         = 0;
   private static int dayBonusPoints              = 0;
   private static int dayBonusKills              = 0;
   public static int dayScore                = 0;
   private static int dayKills               = 0;
   /**
    * Compared against 0, 1 and 2. Modes 0 and 2 play on a LevelScreen map with a clock running up
    * from 6:00; mode 1 builds a fixed 3x3 scene with a countdown; mode 2 also walks the animal
    * route and enforces target scores.
    */
   private static int gameMode;
   public static int roundNumber             = 0;
   private static String infoText                  = null;
   /**
    * Defaults until loadProgress or resetNewGame overwrites them; persisted one byte per country
    * in record 12.
    */
   private static boolean[] unlockedCountries = new boolean[] {
      false, true, false, false
   };
   /**
    * Persisted one byte per animal in record 11; index 2 is the only one unlocked by default and
    * after resetNewGame.
    */
   private static boolean[] unlockedAnimals   = new boolean[] {
      false, false, true, false, false
   };
   /**
    * Compared with Platform.maxDays in states 113 and 117 to decide whether to divert to screen
    * 35.
    */
   public static int unlockCount             = 0;
   /**
    * At most three HuntRecords per country, kept in descending order of total by recordTopHunt and
    * persisted as record 7.
    */
   private static Vector[] topHuntsByCountry   = new Vector[4];
   static boolean resumed                     = false;
   /**
    * Vector of Integer in descending order; resetHighScores fills it with ten zeros and
    * recordHighScore keeps its size at ten.
    */
   private static Vector highScores;
   public static boolean interrupted;
   public static  int[][] ammoTable = new int[][] {
      {
         Integer.parseInt("6"),  Integer.parseInt("7"), Integer.parseInt("5"), Integer.parseInt("9")
      },
      {
         Integer.parseInt("8"), Integer.parseInt("9"), Integer.parseInt("7"), Integer.parseInt("10")
      },
      {
         Integer.parseInt("10"), Integer.parseInt("10"), Integer.parseInt("9"), Integer.parseInt("12")
      }, {
         Integer.parseInt("12"), Integer.parseInt("11"), Integer.parseInt("10"), Integer.parseInt("14")
      }
   };
   /**
    * Per-animal time limits read by getTimeLimit in every mode except 0.
    */
   private static int[] timeLimits = new int[] {
      Integer.parseInt("95"), Integer.parseInt("105"),  Integer.parseInt("92"),  Integer.parseInt("100"), Integer.parseInt("100")
   };
   /**
    * Position in animalOrder during mode 2; selectedIndex is kept equal to animalOrder[routeStep]
    * whenever a run starts, resumes or advances.
    */
   private static int routeStep                         = 0;
   public static int currentState;
   /**
    * Indexed [country][animal 0..3][min, max] and read through getSpawnMin and getSpawnMax.
    */
   private static final int[][][] animalRanges       = new int[][][] {
      {
         {
            Integer.parseInt("300"), Integer.parseInt("370")
         },
         {
            Integer.parseInt("800"),   Integer.parseInt("1200")
         },
         {
            Integer.parseInt("400"), Integer.parseInt("450")
         },
         {
            Integer.parseInt("3500"),  Integer.parseInt("4800")
         }
      },
      {
         {
            Integer.parseInt("350"),  Integer.parseInt("420")
         },
         {
            Integer.parseInt("1000"),   Integer.parseInt("1400")
         },
         {
            Integer.parseInt("440"),  Integer.parseInt("500")
         },
         {
            Integer.parseInt("4500"), Integer.parseInt("5800")
         }
      },
      {
         {
            Integer.parseInt("400"),  Integer.parseInt("480")
         },
         {
            Integer.parseInt("1200"),   Integer.parseInt("1600")
         },
         {
            Integer.parseInt("480"),  Integer.parseInt("550")
         },
         {
            Integer.parseInt("5500"),  Integer.parseInt("7000")
         }
      },
      {
         {
            Integer.parseInt("460"),  Integer.parseInt("550")
         },
         {
            Integer.parseInt("1500"),  Integer.parseInt("2000")
         },
         {
            Integer.parseInt("520"),  Integer.parseInt("600")
         },
         {
            Integer.parseInt("6500"), Integer.parseInt("10000")
         }
      }
   };
   /**
    * Indexed [country][animal 0..3][min, max] and read through getWeightMin and getWeightMax.
    */
   private static final int[][][] weightRanges       = new int[][][] {
      {
         {
            Integer.parseInt("18"), Integer.parseInt("22")
         }, {
            Integer.parseInt("22"), Integer.parseInt("25")
         }, {
            Integer.parseInt("30"), Integer.parseInt("38")
         }, {
            Integer.parseInt("25"), Integer.parseInt("32")
         }
      }, {
         {
            Integer.parseInt("20"), Integer.parseInt("24")
         }, {
            Integer.parseInt("22"), Integer.parseInt("28")
         }, {
            Integer.parseInt("36"), Integer.parseInt("44")
         }, {
            Integer.parseInt("30"), Integer.parseInt("38")
         }
      }, {
         {
            Integer.parseInt("25"), Integer.parseInt("29")
         }, {
            Integer.parseInt("28"), Integer.parseInt("34")
         }, {
            Integer.parseInt("50"), Integer.parseInt("66")
         }, {
            Integer.parseInt("42"), Integer.parseInt("60")
         }
      }, {
         {
            Integer.parseInt("22"), Integer.parseInt("27")
         }, {
            Integer.parseInt("25"), Integer.parseInt("30")
         }, {
            Integer.parseInt("42"), Integer.parseInt("52")
         }, {
            Integer.parseInt("35"), Integer.parseInt("45")
         }
      }
   };
   /**
    * Indexed [distance band][min, max]; unlike the other ranges it does not depend on the country.
    */
   private static final int[][] distanceRanges       = new int[][] {
      {
         Integer.parseInt("65"), Integer.parseInt("140")
      }, {
         Integer.parseInt("60"), Integer.parseInt("120")
      }, {
         Integer.parseInt("40"), Integer.parseInt("70")
      }, {
         Integer.parseInt("70"), Integer.parseInt("150")
      }
   };
   private static final int[] countryDays            = new int[] {
      Integer.parseInt("1"), Integer.parseInt("2"), Integer.parseInt("3"), Integer.parseInt("4")
   };
   /**
    * Indexed [country][animal]. In mode 2 the day's score must reach this value for the round to
    * count; for example country 0 with animal 2 needs 250.
    */
   public static final int[][] targetScores          = new int[][] {
      {
         Integer.parseInt("280"), Integer.parseInt("350"), Integer.parseInt("250"), Integer.parseInt("330"), Integer.parseInt("320")
      },
      {
         Integer.parseInt("700"), Integer.parseInt("800"), Integer.parseInt("650"), Integer.parseInt("750"), Integer.parseInt("750")
      },
      {
         Integer.parseInt("1400"), Integer.parseInt("1450"), Integer.parseInt("1250"), Integer.parseInt("1400"), Integer.parseInt("1350")
      }, {
         Integer.parseInt("1700"), Integer.parseInt("1850"), Integer.parseInt("1650"), Integer.parseInt("1750"), Integer.parseInt("1750")
      }
   };
   /**
    * Indexed [country][animal]. In mode 2, finishing more rounds than this moves the route to the
    * next animal.
    */
   public static final int[][] maxRounds             = new int[][] {
      {
         Integer.parseInt("4"), Integer.parseInt("4"), Integer.parseInt("3"), Integer.parseInt("5"), Integer.parseInt("5")
      },
      {
         Integer.parseInt("4"), Integer.parseInt("4"), Integer.parseInt("3"), Integer.parseInt("5"), Integer.parseInt("5")
      },
      {
         Integer.parseInt("5"), Integer.parseInt("4"), Integer.parseInt("4"), Integer.parseInt("6"), Integer.parseInt("6")
      },
      {
         Integer.parseInt("5"), Integer.parseInt("4"), Integer.parseInt("4"), Integer.parseInt("6"), Integer.parseInt("6")
      }
   };
   /**
    * Every non-null HuntRecord from the day's rounds, in the order they were reported; created on
    * first entry to state 107, emptied by exitPlayScene, and listed by state 118.
    */
   private static Vector dayRecords;
   /**
    * Order in which mode 2 visits animals by selectedIndex. The array reference is final but its
    * contents are not: state 117 rewrites the two entries after routeStep to match the player's
    * choice.
    */
   private static final int[] animalOrder            = new int[] {
      2, 0, 4, 3, 1
   };
   private static final int[] regionNameKeys         = new int[] {
      570360390, 570360388, 570360433, 570360176
   };
   /**
    * Indexed [animal][slot]. The row for selectedIndex is passed to LevelScreen.setWaveCounts, and
    * its positive entries decide which slot names getAnimalSlotNames fills in.
    */
   private static final int[][] animalSlots = new int[][] {
      {
         Integer.parseInt("3"), Integer.parseInt("4"), Integer.parseInt("5"), Integer.parseInt("0")
      }, {
         Integer.parseInt("4"), Integer.parseInt("5"), Integer.parseInt("3"), Integer.parseInt("0")
      }, {
         Integer.parseInt("1"), Integer.parseInt("3"), Integer.parseInt("5"), Integer.parseInt("2")
      }, {
         Integer.parseInt("3"), Integer.parseInt("2"), Integer.parseInt("4"), Integer.parseInt("4")
      }, {
         Integer.parseInt("4"), Integer.parseInt("6"), Integer.parseInt("2"), Integer.parseInt("0")
      }
   };
   /**
    * Ten counters persisted in record 14. Index 0 holds score, 1 extra points, 2 kills, 5 base
    * plus extra points, and 6 to 9 count hunts per country 0 to 3.
    */
   public static int[] dayStats                     = new int[10];
   /**
    * Hunts whose animal LevelScreen ranks in its top three scores; its count reaching exactly 3
    * unlocks achievement 3.
    */
   private static int rareCount                     = 0;
   /**
    * The three char arrays from Fonts.body.wrap: [0] the characters, [1] each line's start and [2]
    * each line's length, so the line count is the length of [1].
    */
   private static char[][] wrappedLines;
   private static int textWidth                     = 0;
   /**
    * Eighty percent of the screen width, computed once when the class loads; for a 240 px screen
    * this gives 192.
    */
   private static int panelWidth                    = ( GameLoop.screenWidth * 80 / 100 );
   private static Platform progressIcon;
   private static ItemGrid panel;
   private static int textX                         = 0;
   private static int textY                         = 0;
   private static int textW                         = 0;
   private static int textH                         = 0;
   private static String pendingText;
   /**
    * The tip currently flagged in tipShown, or -1 when none has been shown.
    */
   private static int lastTipIndex                  = -1;
   /**
    * Nine key masks that updateCheat must see in order, one per key press.
    */
   private static final int[] cheatCodes             = new int[] {
      262144, 32768, 16384, 65536, 16384, 16384,
      16384, 8192, 262144
   };
   /**
    * How many codes of cheatCodes have matched so far; it goes back to 0 or 1 on a miss.
    */
   private static int cheatStep                      = 0;

   static {
      String[] stateNames = new String[] {
         "ST_BEGIN", "ST_PLAY", "ST_LOAD_GPS", "ST_COMPLETE", "ST_RESULTS", "ST_GALLERY", "ST_LOADING",
         "ST_LOAD_GPS_MAP", "ST_GPS_MAP", "ST_HUNTING_SCENE", "ST_LOAD_HUNTING_SCENE",
         "ST_SHOOTING_GALLERY_SUMMARY", "ST_END_HUNTING_DAY", "ST_HUNTING_DAY_SUMMARY", "ST_START",
         "ST_CONTINUE", "ST_GAME_OVER", "ST_CHOOSE_COUNTRY", "ST_TROPHY_WALL",
         "ST_RETRY_DAY_CONFIRMATION"
      };
   }
   /**
    * Record 8 is written by saveProgress and read by loadSavedGame, so its presence alone marks a
    * resumable run.
    */
   public static boolean hasSavedGame() {
      if( Platform.readRecord( 8 ) != null ) {
         return true;
      }
      return false;
   }
   public static void setGameMode( int p_value ) {
      gameMode = p_value;
   }
   public static int getCountryIndex() {
      return countryIndex;
   }
   /**
    * Returns one entry per slot of the selected animal's row, leaving null where the count is
    * zero; selectedIndex 0 has row {3, 4, 5, 0}, so slots 0 to 2 get names and slot 3 stays null.
    */
   public static String[] getAnimalSlotNames() {
      String[] names = new String[ ( animalSlots[ selectedIndex ] ).length ];
      for( int i = 0; i < ( animalSlots[ selectedIndex ] ).length; i++ ) {
         if( ( animalSlots[ selectedIndex ] )[ i ] > 0 ) {
            names[ i ] = Animal.getSlotName( i );
         }
      }
      return names;
   }
   /**
    * Mode 0 always uses 75; the other modes use the selected animal's entry, for example 105 for
    * selectedIndex 1.
    */
   public static int getTimeLimit() {
      int limit;
      if( gameMode == 0 ) {
         limit = Integer.parseInt("75");
      }
      else {
         limit = timeLimits[ selectedIndex ];
      }
      return limit;
   }
   /**
    * Writes each counter as two bytes, high first, giving 20 bytes for ten counters. Only the low
    * 16 bits survive: 300 is written as 1 and 44.
    */
   private static void saveDayStats() {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for( int i = 0; i < dayStats.length; i++ ) {
         bos.write( dayStats[ i ] >> 8 );
         bos.write( dayStats[ i ] & 0xFF );
      }
      Platform.writeRecord( 14, bos.toByteArray() );
      try {
         bos.close();
      }
      catch( Exception e ) {
      }
   }
   /**
    * Reads the two-byte pairs back in order into a fresh ten-entry array, so bytes 1 and 44 become
    * 300.
    */
   private static void loadDayStats() {
      byte[] buf = Platform.readRecord( 14 );
      // No record yet, so start from zeros instead of keeping whatever the array held.
      if( buf == null ) {
         resetDayStats();
         return;
      }
      ByteArrayInputStream bis = new ByteArrayInputStream( buf );
      dayStats = new int[ 10 ];
      int i = 0;
      int b;
      while( ( b = bis.read() ) != -1 ) {
         dayStats[ i++ ] = b << 8 | bis.read();
      }
      try {
         bis.close();
      }
      catch( Exception e ) {
      }
   }
   public static String getRegionName() {
      return Platform.getString( regionNameKeys[ countryIndex ] );
   }
   private static void resetDayStats() {
      for( int i = 0; i < dayStats.length; i++ ) {
         dayStats[ i ] = 0;
      }
   }
   /**
    * Weight limits for the current country; p_animalIndex must be 0..3 because each country row
    * has four entries.
    */
   public static int getWeightMin( int p_animalIndex ) {
      return weightRanges[ countryIndex ][ p_animalIndex ][ 0 ];
   }
   public static int getWeightMax( int p_animalIndex ) {
      return weightRanges[ countryIndex ][ p_animalIndex ][ 1 ];
   }
   public static int getCountryDays() {
      return countryDays[ countryIndex ];
   }
   /**
    * Distance limits are shared by all countries; p_distanceIndex must be 0..3.
    */
   public static int getDistanceMin( int p_distanceIndex ) {
      return distanceRanges[ p_distanceIndex ][ 0 ];
   }
   public static int getDistanceMax( int p_distanceIndex ) {
      return distanceRanges[ p_distanceIndex ][ 1 ];
   }
   /**
    * Spawn limits for the current country; p_animalIndex must be 0..3.
    */
   public static int getSpawnMin( int p_animalIndex ) {
      return animalRanges[ countryIndex ][ p_animalIndex ][ 0 ];
   }
   public static int getSpawnMax( int p_animalIndex ) {
      return animalRanges[ countryIndex ][ p_animalIndex ][ 1 ];
   }
   public static void setCountryIndex( int p_countryIndex ) {
      countryIndex = p_countryIndex;
   }
   public static void setSelectedIndex( int p_selectedIndex ) {
      selectedIndex = p_selectedIndex;
   }
   /**
    * Entry work for state 110. It rebuilds the info text and HUD, builds or picks the scene for
    * the current mode, and hands it to HuntWorld.startWorld together with the mode and selected
    * animal.
    */
   private static void startPlayScene() {
      buildInfoText();
      panel = new ItemGrid();
      progressIcon = new Platform( Platform.loadImage( 33554795 ), ( byte )0 );
      layoutHud();
      Scene map;
      // Only mode 1 builds its own scene; modes 0 and 2 take the zone LevelScreen picks from the
      // loaded map.
      if( gameMode != 0 ) {
         if( gameMode != 2 ) {
            map = new Scene();
            map.cols = 3;
            map.rows = 3;
            map.layers = 3;
            map.slots = new int[ 2 ];
            map.slots[ 1 ] = 5;
            map.capacity = 5;
            map.creatures = new Vector();
            for( int j = 0; j < 5; j++ ) {
               // Each of the five animals is marked as a target only when Platform.randomInt(0, 2)
               // returns 1, so the number of targets varies from run to run.
               boolean isTarget = Platform.randomInt( 0, 2 ) == 1;
               Animal animal = new Animal( 2, isTarget );
               animal.init();
               map.creatures.addElement( animal );
            }
            // Mode 1 runs a countdown clock that starts at 0:00 and ticks once per 1000 ms, unlike
            // the map modes, whose clock resumeScene starts at 6:00.
            GameClock.reset();
            GameClock.setHours( 0 );
            GameClock.setMinutes( 0 );
            GameClock.setTickPeriod( 1000 );
            GameClock.resetSeconds();
            GameClock.setCountdown( true );
            Platform.setBusy( true );
            Platform.setLevel( 0 );
            Platform.playIntro();
         }
         else {
            map = LevelScreen.pickZone();
            Platform.setBusy( false );
         }
      }
      else {
         map = LevelScreen.pickZone();
         Platform.setBusy( false );
      }
      // Loading has to be switched off before the world starts so that the first world frame is
      // not drawn as a loading screen.
      Platform.setLoading( false, null );
      HuntWorld.startWorld( map, gameMode, selectedIndex, GameLoop.screenWidth );
   }
   /**
    * Tears down the current scene. Only the map modes hold a LevelScreen level to release, and
    * clearing sceneReady makes the next resumeScene set up the clock and waves again.
    */
   public static void exitPlayScene() {
      if( gameMode == 0 || gameMode == 2 ) {
         LevelScreen.release();
      }
      HuntWorld.stopWorld();
      // Empties the day's hunt list so state 118 never shows hunts from an earlier day.
      if( dayRecords != null ) {
         dayRecords.removeAllElements();
      }
      sceneReady = false;
   }
   /**
    * Places the message area centred at the bottom of the canvas and sizes the view from the space
    * between the soft keys.
    */
   private static void layoutHud() {
      Platform.resetScreen();
      // Left edge of the free area: the left soft key's x, plus its width, plus its offset.
      int leftMargin = SoftKeys.getLeftX() + SoftKeys.getLeftWidth() + SoftKeys.leftKeyOffset;
      // Free width between the soft keys, passed on as the view height.
      int rightMargin = SoftKeys.getRightX() - leftMargin - SoftKeys.rightKeyOffset;
      // Half the canvas width minus half the message width centres it; the message sits flush with
      // the bottom edge.
      Platform.setMessagePosition( ( GameLoop.canvas.getWidth() >> 1 ) - ( Platform.getMessageWidth() >> 1 ), GameLoop.canvas.getHeight() - Platform.getMessageHeight() );
      Platform.setViewHeight( rightMargin );
   }
   /**
    * Picks one string at random from the key list and wraps it for the loading screen. The width
    * is the screen minus twice the icon inset minus 10, for example 240 - 40 - 10 = 190 px with an
    * inset of 20.
    */
   private static void buildInfoText() {
      int[] keys = Platform.getIntArray( 622068017 );
      infoText = Platform.getString( keys[ Platform.randomInt( 0, keys.length ) ] );
      textWidth = GameLoop.screenWidth - ( PanelRenderer.getIconInset() << 1 ) - 10;
      wrappedLines = Fonts.body.wrap( infoText, textWidth );
   }
   /**
    * Entry work for state 107. It sets the loading text and HUD, then either loads the selected
    * level directly or, on the first load of a map-mode scene, first resets the clock and wave
    * counts.
    */
   public static void resumeScene() {
      // Returning from play state 109 shows one fixed message instead of a random tip.
      if( prevState == 109 ) {
         infoText = Platform.getString( 570360420 );
         textWidth = GameLoop.screenWidth - ( PanelRenderer.getIconInset() << 1 ) - 10;
         wrappedLines = Fonts.body.wrap( infoText, textWidth );
      }
      else {
         buildInfoText();
      }
      panel = new ItemGrid();
      progressIcon = new Platform( Platform.loadImage( 33554795 ), ( byte )0 );
      layoutHud();
      // For modes 0 and 2 the level is always reloaded here; mode 1 loads nothing, because
      // startPlayScene builds its scene.
      boolean isMapMode = gameMode == 0 || gameMode == 2;
      if( !isMapMode || sceneReady ) {
         if( ( gameMode == 0 || gameMode == 2 ) && sceneReady ) {
            LevelScreen.loadLevel( selectedIndex );
         }
      }
      else {
         // First entry to a map-mode scene: the clock counts up from 6:00 at one tick every 500
         // ms, which is why states 108 and 109 watch for 12:00, 16:00 and 18:00.
         GameClock.reset();
         GameClock.setHours( 0 );
         GameClock.setMinutes( 0 );
         GameClock.setHours( 6 );
         GameClock.setTickPeriod( 500 );
         GameClock.setCountdown( false );
         // Must come before loadLevel so the level is built with the selected animal's wave
         // counts.
         LevelScreen.setWaveCounts( animalSlots[ selectedIndex ] );
         LevelScreen.loadLevel( selectedIndex );
      }
      sceneReady = true;
   }
   private static void drawLoadingScreen( int p_stage, int p_stageCount ) {
      //draw base panel and text first
      PanelRenderer.drawDefaultPanel();
      // Integer division decides how many progress icons fit. For example, a 240 px screen gives
      // panelWidth 192, and 192 / 6 / 8 = 4 icons per stage. A p_stageCount of 0 throws
      // ArithmeticException.
      int iconsPerStage = panelWidth / p_stageCount / 8;
      // Lines are drawn from the shared wrapped text, so buildInfoText or resumeScene must have
      // run first.
      char[] chars = wrappedLines[ 0 ];
      char[] starts = wrappedLines[ 1 ];
      char[] lengths = wrappedLines[ 2 ];
      int lineCount = wrappedLines[ 1 ].length;
      textX = PanelRenderer.getIconInset() + 5;
      textY = PanelRenderer.getIconGap() + 5;
      textW = ( GameLoop.screenWidth - ( PanelRenderer.getIconInset() << 1 ) - 10 );
      textH = GameLoop.screenHeight - PanelRenderer.getIconGap() - PanelRenderer.barHeightFor( false ) - 10;
      // Text is drawn from the centre of the text box, with anchor 17, and clipped to the box.
      int drawX = textX + ( textW >> 1 );
      int y = textY;
      for( int k = 0; k < lineCount; k++ ) {
         Fonts.body.drawChars( chars, starts[ k ], lengths[ k ], drawX, y, textX, textY, textW, textH, 17 );
         y += Fonts.body.getHeight();
      }
      //draw panel second
      int panelStart = GameLoop.screenWidth / 2 - panelWidth / 2;
      panel.setOrigin( panelStart, GameLoop.screenHeight - panel.leftCap.height() );
      panel.setWidth( panelWidth );
      panel.draw();
      panelStart += 5;
      // Icons grow with the stage and sit 8 px apart; at stage 3 with 4 icons per stage, 12 icons
      // are drawn.
      int iconCount = iconsPerStage * p_stage;
      for( int i = 0; i < iconCount; i++ ) {
         progressIcon.drawAnchored( panelStart + ( i << 3 ), GameLoop.screenHeight - panel.leftCap.height() + 5, 5 );
      }
   }
   /**
    * Draws the current state and then, if one is visible, the message box on top of it, after the
    * canvas flush so the box is not covered.
    */
   public static void renderScreen() {
      Platform.beginFrame();
      Platform.setAlphaMode( 0 );
      switch( currentState ) {
      // State 107 always reports progress on a six-stage scale.
      case 107:
         int stage = LevelScreen.getStage();
         drawLoadingScreen( stage, 6 );
         break;
      case 108:
         LevelScreen.drawScene();
         GameClock.draw();
         break;
      case 109:
         HuntWorld.beginGame();
         GameClock.draw();
         if( gameMode == 0 || gameMode == 2 ) {
            Platform.startMusic();
         }
         break;
      // State 110 takes both the stage and the stage count from HuntWorld, so its bar scales to
      // however many stages the world reports.
      case 110:
         SoftKeys.updateLabels( 0 );
         stage = HuntWorld.getStage();
         int stageCount = HuntWorld.getStageCount();
         drawLoadingScreen( stage, stageCount );
         break;
      }
      Platform.flushCanvas();
      if( MessageBox.visible ) {
         PanelRenderer.drawStatusPanel( MessageBox.boxX, MessageBox.boxY, MessageBox.boxWidth, MessageBox.boxHeight, MessageBox.caption, Platform.getString( 570360168 ) );
         int x = MessageBox.textX + ( MessageBox.textWidth >> 1 );
         int y = MessageBox.textY;
         // A marker is drawn above the text whenever lines are scrolled off the top.
         if( MessageBox.scrollOffset != 0 ) {
            PanelRenderer.drawShadedOverlay( x, y, 17, 6 );
         }
         // When the text needs scrolling, it moves down 15 px to leave room for that marker.
         if( MessageBox.linesPerPage < MessageBox.lineCount ) {
            y += 15;
         }
         char[] text = MessageBox.wrappedLines[ 0 ];
         char[] starts = MessageBox.wrappedLines[ 1 ];
         char[] lengths = MessageBox.wrappedLines[ 2 ];
         // Only one page of lines is drawn, starting at scrollOffset.
         for( int k = MessageBox.scrollOffset; k < MessageBox.scrollOffset + MessageBox.linesPerPage; k++ ) {
            MessageBox.font.drawChars( text, starts[ k ], lengths[ k ], x, y, MessageBox.textX, MessageBox.textY, MessageBox.textWidth, MessageBox.textHeight, 17 );
            y += MessageBox.font.getHeight();
         }
         // A lower marker appears while lines remain below the page; with 10 lines, 4 per page and
         // offset 6, 6 + 4 = 10, so none is drawn.
         if( MessageBox.linesPerPage < MessageBox.lineCount && MessageBox.scrollOffset + MessageBox.linesPerPage != MessageBox.lineCount ) {
            PanelRenderer.drawShadedOverlay( x, y + ( 15 + GameLoop.textboxArrowOffset ), 33, 5 );
         }
      }
   }
   /**
    * Rebuilds the list from two-byte pairs in record 13, or resets it to ten zeros when the record
    * is missing.
    */
   private static void loadHighScores() {
      byte[] byteArray = Platform.readRecord( 13 );
      if( byteArray == null ) {
         resetHighScores();
         return;
      }
      ByteArrayInputStream bais = new ByteArrayInputStream( byteArray );
      int score;
      int high;
      // The loop reads the high byte in its condition, combines it with the following byte in the
      // body, and appends the result as an Integer.
      for( highScores = new Vector(); ( high = bais.read() ) != -1; highScores.addElement( new Integer( score ) ) ) {
         score = high << 8 | bais.read();
      }
      try {
         bais.close();
      }
      catch( Exception exception ) {
      }
   }
   private static void resetHighScores() {
      highScores = new Vector();
      for( int i = 0; i < 10; i++ ) {
         highScores.addElement( new Integer( 0 ) );
      }
   }
   /**
    * Gives every country an empty list; recordTopHunt and loadProgress expect a Vector in every
    * slot.
    */
   private static void resetTopHunts() {
      for( int i = 0; i < topHuntsByCountry.length; i++ ) {
         topHuntsByCountry[ i ] = new Vector();
      }
   }
   /**
    * Restores everything persisted: unlocked countries from record 12, unlocked animals from
    * record 11, top hunts from record 7, then day stats and high scores, and finally calls
    * Platform.commitLoad.
    */
   public static void loadProgress() {
      byte[] record = Platform.readRecord( 12 );
      // With no country record, only country 1 starts unlocked.
      if( record == null ) {
         for( int i = 0; i < unlockedCountries.length; i++ ) {
            unlockedCountries[ i ] = false;
         }
         unlockedCountries[ 1 ] = true;
      }
      else {
         // One byte per country, where exactly 1 means unlocked and any other value means locked.
         for( int i = 0; i < unlockedCountries.length; i++ ) {
            unlockedCountries[ i ] = record[ i ] == 1;
         }
      }
      // With no animal record, only animal 2 is unlocked and the count is set to 1; otherwise
      // unlockCount is increased once for each unlocked animal.
      record = Platform.readRecord( 11 );
      if( record == null ) {
         for( int i = 0; i < unlockedAnimals.length; i++ ) {
            unlockedAnimals[ i ] = false;
         }
         unlockedAnimals[ 2 ] = true;
         unlockCount = 1;
      }
      else {
         for( int i = 0; i < unlockedAnimals.length; i++ ) {
            if( record[ i ] == 1 ) {
               unlockedAnimals[ i ] = true;
               unlockCount++;
            }
            else {
               unlockedAnimals[ i ] = false;
            }
         }
      }
      // Top hunts are rebuilt from empty lists so that records from an earlier load are not
      // duplicated.
      record = Platform.readRecord( 7 );
      resetTopHunts();
      if( record != null ) {
         ByteArrayInputStream bais = new ByteArrayInputStream( record );
         int b;
         while( ( b = bais.read() ) != -1 ) {
            HuntRecord h = new HuntRecord();
            h.country = b;
            h.flagged = bais.read() == 1;
            // Each hunt takes ten bytes: country, flag, then animal, weight, distance and points
            // as two-byte values, high byte first.
            h.animal =   bais.read() << 8 |  bais.read() & 0xFF;
            h.weight   =  bais.read() << 8 | bais.read() & 0xFF;
            h.distance =   bais.read() << 8 |   bais.read() & 0xFF;
            h.points =   bais.read() << 8 |  bais.read() & 0xFF;
            // total is not stored; it is recomputed as weight plus distance, the value
            // recordTopHunt sorts on.
            h.total = h.weight + h.distance;
            // Records are appended in stored order, which recordTopHunt already wrote sorted, so
            // no re-sort is needed.
            topHuntsByCountry[ h.country ].addElement( h );
         }
         try {
            bais.close();
         }
         catch( Exception exception ) {
         }
      }
      loadDayStats();
      loadHighScores();
      Platform.commitLoad();
   }
   /**
    * Clearing sceneReady makes the next resumeScene reset the clock and wave counts before loading
    * the level.
    */
   public static void resetSceneState() {
      sceneReady = false;
      GameLoop.resetFrame();
   }
   private static void clearSaveSlot() {
      Platform.clearRecord( 8 );
   }
   public static boolean isAnimalUnlocked( int p_animalIndex ) {
      return unlockedAnimals[ p_animalIndex ];
   }
   public static boolean isCountryUnlocked( int p_countryId ) {
      return unlockedCountries[ p_countryId ];
   }
   /**
    * Shows a tip unless it is the one already flagged; flagging the new tip clears the previous
    * one, so showTip(0) then showTip(1) allows tip 0 to show again later.
    */
   public static void showTip( int tipIndex ) {
      if( tipShown[tipIndex] ) {
         return;
      }
      String tipText = Platform.getString( tipKeys[ tipIndex ] );
      Platform.showMessage( tipText );
      Platform.markDirty();
      tipShown[ tipIndex ] = true;
      // Unflags the previous tip, so only one tip is blocked at a time.
      if( lastTipIndex >= 0 ) {
         tipShown[ lastTipIndex ] = false;
      }
      lastTipIndex = tipIndex;
   }
   public static int getMaxRounds() {
      return maxRounds[ countryIndex ][ selectedIndex ];
   }
   /**
    * Clears every day total and the HUD offset; called after a day summary is confirmed and when a
    * flow starts in state 114.
    */
   private static void resetDayCounters() {
      dayKills = 0;
      dayScore = 0;
      dayBonusKills = 0;
      dayBonusPoints = 0;
      dayPointsExtra = 0;
      dayPointsBase = 0;
      Platform.hudOffset = 0;
      LevelScreen.resetCooldowns();
   }
   /**
    * Per-frame logic. It shows clock-timed tips, leaves early when the back key or an interruption
    * is seen, treats a visible message box as modal, and otherwise runs the current state's
    * handler. The return value is the state to move to, or 0 when none was picked; some branches
    * call changeState directly instead.
    */
   public static int updateFrame( int p_frameDelta ) {
      int nextState = 0;
      Platform.tick( p_frameDelta );
      boolean backPressed = SoftKeys.wasKeyPressed( 2097152 );
      boolean confirmPressed = SoftKeys.wasKeyPressed( 4194304 ) || SoftKeys.wasKeyPressed( 16 );
      // In mode 1 the clock counts down, so the 12:00 and 16:00 tips apply only to the map modes.
      if( ( currentState == 109 || currentState == 108 ) && gameMode != 1 ) {
         if( GameClock.getHours() == 12 && GameClock.getMinutes() > 0 && GameClock.getMinutes() < 5 ) {
            showTip( 0 );
         }
         if( GameClock.getHours() == 16 ) {
            showTip( 1 );
         }
      }
      Platform.pollKeys();
      // A back press or an interruption skips all state handling; input is reset and the code
      // mapped from 31 is returned.
      if( !interrupted && !backPressed ) {
         // The loading states 110 and 102 close any open message box, so it cannot block them.
         if( ( currentState == 110 || currentState == 102 ) && MessageBox.visible ) {
            MessageBox.visible = false;
         }
         // While the box is open, only scrolling and closing are handled, and 0 is returned so no
         // state logic runs under it.
         if( MessageBox.visible ) {
            // Key 256 scrolls back one line and stops at 0; key 128 scrolls forward and stops at
            // lineCount - linesPerPage.
            if( SoftKeys.wasKeyPressed( 256 ) ) {
               MessageBox.scrollOffset--;
               MessageBox.scrollOffset = Math.max( 0, MessageBox.scrollOffset );
            }
            else if( SoftKeys.wasKeyPressed( 128 ) ) {
               MessageBox.scrollOffset = Math.min( MessageBox.scrollOffset + 1, MessageBox.lineCount - MessageBox.linesPerPage );
            }
            if( SoftKeys.wasKeyPressed( 16 ) || SoftKeys.wasKeyPressed( 4194304 ) || SoftKeys.wasKeyPressed( 2097152 ) ) {
               MessageBox.visible = false;
            }
            return 0;
         }
         // Reminder timers do not advance during the loading states.
         if( currentState != 110 &&  currentState != 102 ) {
            ReminderAlert.tick( p_frameDelta );
         }
         switch( currentState ) {
         case 101:
            if( milestoneReached ) {
               milestoneReached = false;
            }
            break;
         case 102:
            nextState = 101;
            break;
         case 103:
            if( confirmPressed ) {
               Platform.resetTimers();
            }
            break;
         // Waits until LevelScreen has finished loading, then moves on to 108.
         case 107:
            if( !LevelScreen.isLoading() ) {
               SoftKeys.updateLabels( 0 );
               nextState = 108;
            }
            else {
               LevelScreen.updateFrame( p_frameDelta );
            }
            break;
         // The clock advances only in the map modes. A consumed action moves to 110, and reaching
         // 18:00 ends the day through state 112 with the end-of-day text.
         case 108:
            if( gameMode == 0 || gameMode == 2 ) {
               GameClock.update( p_frameDelta );
            }
            ReminderAlert.show( 0 );
            Platform.updateHud();
            LevelScreen.updateFrame( p_frameDelta );
            if( LevelScreen.consumeAction() ) {
               nextState = 110;
            }
            if( GameClock.getHours() == 18 ) {
               pendingText = Platform.getString( 570360289 );
               changeState( App.getStateCode( 112 ) );
            }
            break;
         // The world updates only while no message box is open. A ready bonus sends map modes back
         // to 107, and 18:00 ends the day just as in state 108.
         case 109:
            ReminderAlert.schedule( 3, 1 );
            if( GameClock.getDisplayMinutes() < 2 ) {
               ReminderAlert.schedule( 1, 1 );
            }
            if( gameMode == 2 && ReminderAlert.isSet() ) {
               ReminderAlert.schedule( 6, 1 );
            }
            if( !MessageBox.visible ) {
               HuntWorld.updateWorld( p_frameDelta );
               if( !HuntWorld.isWorldDone() ) {
                  if( gameMode == 0 || gameMode == 2 ) {
                     Platform.updateHud();
                  }
                  if( ( gameMode == 0 || gameMode == 2 ) && Platform.isBonusReady() ) {
                     changeState( 107 );
                  }
                  if( GameClock.getHours() == 18 && gameMode != 1 ) {
                     pendingText = Platform.getString( 570360289 );
                     changeState( App.getStateCode( 112 ) );
                  }
               }
            }
            break;
         // Stays in this state, updating the world, while HuntWorld reports it done; once it is
         // not done, the HUD is hidden and play moves on to 109.
         case 110:
            if( !HuntWorld.isWorldDone() ) {
               SoftKeys.updateLabels( 0 );
               Platform.hideHud();
               nextState = 109;
            }
            else {
               HuntWorld.updateWorld( p_frameDelta );
            }
            break;
         // Only mode 1 leaves this summary on confirm; the round is finished and the flow exits to
         // state 18.
         case 111:
            if( confirmPressed && gameMode == 1 ) {
               App.pendingExit = true;
               HuntWorld.finishRound();
               nextState = 18;
            }
            break;
         // Confirm moves from the end-of-day message to the hunt results in 118.
         case 112:
            if( confirmPressed ) {
               nextState = 118;
            }
            SoftKeys.updateLabels( 1 );
            break;
         // Confirming the day summary. In mode 2, reaching the target counts the round. Once the
         // round limit is passed, the route either goes to the choice in 117, moves to the next
         // animal or finishes; missing the target offers a retry through 119.
         case 113:
            if( confirmPressed ) {
               boolean completedFinalAnimal = false;
               if( gameMode == 2 ) {
                  if( dayScore >= targetScores[ countryIndex ][ selectedIndex ] ) {
                     // roundNumber starts at 1, so with a limit of 3 the third successful day
                     // raises it to 4 and the route advances.
                     if( ++roundNumber > maxRounds[ countryIndex ][ selectedIndex ] ) {
                        // The route splits after its second animal: at routeStep 1 the player
                        // picks the next animal in state 117 instead of following animalOrder.
                        if( routeStep == 1 ) {
                           nextState = 117;
                        }
                        else if( routeStep + 1 < animalOrder.length ) {
                           routeStep++;
                           selectedIndex = animalOrder[ routeStep ];
                           unlockedAnimals[ selectedIndex ] = true;
                           unlockCount++;
                           saveUnlockedAnimals();
                           roundNumber = 1;
                        }
                        else {
                           completedFinalAnimal = true;
                        }
                     }
                     if( completedFinalAnimal ) {
                        App.pendingExit = true;
                        nextState = App.getStateCode( 116 );
                     }
                     else if( gameMode == 0 ) {
                        nextState = 18;
                     }
                     else if( gameMode == 2 && nextState == 0 ) {
                        if( Platform.maxDays > 0 && unlockCount > Platform.maxDays ) {
                           Platform.fallbackScreen = Platform.fallbackSource;
                           SoftKeys.updateLabels( 3 );
                           nextState = 35;
                           App.setScreen( 35 );
                        }
                        else {
                           nextState = 53;
                        }
                     }
                     saveProgress();
                  }
                  else {
                     // Below target, state 119 asks whether to retry the day or leave.
                     nextState = 119;
                  }
               }
               else if( gameMode == 0 ) {
                  App.pendingExit = true;
                  nextState = 18;
               }
               // Day totals are cleared on every confirmed summary, whichever branch was taken.
               resetDayCounters();
            }
            break;
         case 115:
            nextState = 53;
            break;
         case 116:
            if( confirmPressed ) {
               App.pendingExit = true;
               nextState = 18;
            }
            break;
         case 117:
            // unlockCount is compared before it is incremented; with maxDays 3 and a count of 3
            // the test fails, the count becomes 4, and the animal choice goes ahead.
            if( confirmPressed ) {
               if( Platform.maxDays > 0 && unlockCount++ > Platform.maxDays ) {
                  Platform.fallbackScreen = Platform.fallbackSource;
                  SoftKeys.updateLabels( 3 );
                  nextState = 35;
                  App.setScreen( 35 );
               }
               else {
                  // The chosen animal goes next on the route and the other one follows it;
                  // choosing the name for index 4 sets selectedIndex 4 and writes 4 and 3 after
                  // routeStep before advancing it.
                  String selectedOption = Dialog2.getSelectedItem();
                  if( selectedOption.equals( Platform.getString( 570360224 ) ) ) {
                     selectedIndex = 4;
                     animalOrder[ routeStep + 1 ] = 4;
                     animalOrder[ routeStep + 2 ] = 3;
                     routeStep++;
                  }
                  else if( selectedOption.equals( Platform.getString( 570360234 ) ) ) {
                     selectedIndex = 3;
                     animalOrder[ routeStep + 1 ] = 3;
                     animalOrder[ routeStep + 2 ] = 4;
                     routeStep++;
                  }
                  // Both branch animals are unlocked and saved whichever one was picked, and the
                  // new animal starts at round 1 in state 107.
                  roundNumber = 1;
                  unlockedAnimals[ 4 ] = true;
                  unlockedAnimals[ 3 ] = true;
                  saveProgress();
                  saveUnlockedAnimals();
                  Platform.resetTimers();
                  nextState = 107;
               }
            }
            break;
         case 118:
            if( confirmPressed ) {
               nextState = App.getStateCode( 113 );
            }
            break;
         // Retry dialog: one option goes to 53, the other exits to 18; any other selection stays
         // here.
         case 119:
            String selectedOption = Dialog2.getSelectedItem();
            Platform.alertFlag = false;
            if( confirmPressed ) {
               if( selectedOption.equals( Platform.getString( 570360413 ) ) ) {
                  nextState = 53;
               }
               else if( selectedOption.equals( Platform.getString( 570360247 ) ) ) {
                  App.pendingExit = true;
                  nextState = 18;
               }
            }
            break;
         }
      }
      else {
         // Reached on a back press or an interruption.
         Platform.resetInput();
         nextState = App.getStateCode( 31 );
      }
      return nextState;
   }
   /**
    * Inserts a hunt into its country's top three by total, then rewrites record 7 for every
    * country in the ten-byte layout that loadProgress reads.
    */
   private static void recordTopHunt( HuntRecord record ) {
      Vector hunts = topHuntsByCountry[ record.country ];
      boolean inserted = false;
      for( int i = 0; i < hunts.size(); i++ ) {
         HuntRecord h = ( HuntRecord )hunts.elementAt( i );
         // A hunt with an equal total goes after the existing one, so earlier hunts win ties.
         if( h == null || record.total <= h.total ) {
            continue;
         }
         hunts.insertElementAt( record, i );
         // Inserting into a full list pushes the lowest hunt off. Totals 200, 150 and 100 plus a
         // new 160 become 200, 160 and 150.
         if( hunts.size() > 3 ) {
            hunts.setSize( 3 );
            hunts.trimToSize();
         }
         inserted = true;
         break;
      }
      // A hunt lower than all others is appended only while the list has room for it.
      if( !inserted && hunts.size() < 3 ) {
         hunts.addElement( record );
      }
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      for( int c = 0; c < topHuntsByCountry.length; c++ ) {
         Vector hs = topHuntsByCountry[ c ];
         for( int i = 0; i < hs.size(); i++ ) {
            HuntRecord h = ( HuntRecord )hs.elementAt( i );
            if( h != null ) {
               os.write( h.country );
               os.write( h.flagged ? 1 : 0 );
               os.write( h.animal >> 8 );
               os.write( h.animal & 0xFF );
               os.write( h.weight >> 8 );
               os.write( h.weight & 0xFF );
               os.write( h.distance >> 8 );
               os.write( h.distance & 0xFF );
               os.write( h.points >> 8 );
               os.write( h.points & 0xFF );
            }
         }
      }
      Platform.writeRecord( 7, os.toByteArray() );
      try {
         os.close();
      }
      catch( Exception exception ) {
      }
   }
   /**
    * Inserts a score before the first lower one, keeps ten entries, and saves record 13. It
    * returns true only when the score lands in first place.
    */
   private static boolean recordHighScore( int p_score ) {
      boolean isTopScore = false;
      for( int i = 0; i < highScores.size(); i++ ) {
         // A score equal to an existing one is placed after it; a score no higher than all ten is
         // not inserted, but the list is still saved.
         if( p_score <= ( ( Integer )highScores.elementAt( i ) ).intValue() ) {
            continue;
         }
         if( i == 0 ) {
            isTopScore = true;
         }
         highScores.insertElementAt( new Integer( p_score ), i );
         // Truncating back to ten drops the lowest score that the insert pushed out.
         highScores.setSize( 10 );
         highScores.trimToSize();
         break;
      }
      saveHighScores();
      return isTopScore;
   }
   // Advances through the key sequence; completing it sets milestoneReached.
   public static final void updateCheat() {
      // No key this frame, so the sequence position is kept.
      if( SoftKeys.lastKeyState == 0 ) {
         return;
      }
      if( SoftKeys.wasKeyPressed( cheatCodes[ cheatStep ] ) ) {
         if( ++cheatStep >= cheatCodes.length ) {
            cheatStep = 0;
            milestoneReached = true;
            Platform.playSound( 184549830 );
         }
      }
      else {
         // A wrong key resets the sequence, but if that key is itself the first code it counts as
         // step 1, so a press of 262144 still starts a new attempt.
         cheatStep = SoftKeys.wasKeyPressed( cheatCodes[ 0 ] ) ? 1 : 0;
      }
   }
   public static int getGameMode() {
      return gameMode;
   }
   public static boolean isResumed() {
      return resumed;
   }
   /**
    * Restores a run from record 8 after tearing down any current scene. The bytes hold
    * roundNumber, routeStep, countryIndex, Platform level and stage, in the order saveProgress
    * writes them.
    */
   private static void loadSavedGame() {
      byte[] record = Platform.readRecord( 8 );
      dayKills = 0;
      // The scene is torn down before reading, so dayKills and the scene are cleared even when
      // there is no record.
      exitPlayScene();
      LevelScreen.resetCooldowns();
      if( record == null ) {
         return;
      }
      roundNumber = record[ 0 ];
      routeStep = record[ 1 ];
      // Outside mode 0 the animal is derived from the route position instead of being stored.
      if( gameMode != 0 ) {
         selectedIndex = animalOrder[ routeStep ];
      }
      countryIndex = record[ 2 ];
      Platform.setLevel( record[ 3 ] );
      Platform.setStage( record[ 4 ] );
   }
   /**
    * Starts a fresh run at round 1 and route step 0; modes other than 0 take their first animal
    * from animalOrder[0], which is 2.
    */
   public static void startNewRun() {
      dayKills = 0;
      roundNumber = 1;
      routeStep = 0;
      if( gameMode != 0 ) {
         selectedIndex = animalOrder[ routeStep ];
      }
      dayScore = 0;
      exitPlayScene();
      LevelScreen.resetCooldowns();
   }
   public static int getRoundNumber() {
      return roundNumber;
   }
   public static int getTargetScore() {
      return targetScores[ countryIndex ][ selectedIndex ];
   }
   public static String getAnimalName() {
      return Platform.getString( animalNameKeys[ selectedIndex ] );
   }
   /**
    * Writes the five-byte record that loadSavedGame and hasSavedGame read; each value is cast to a
    * single byte.
    */
   private static void saveProgress() {
      System.out.println( "saving.." );
      byte[] buf = new byte[ 5 ];
      buf[ 0 ] = ( byte )roundNumber;
      buf[ 1 ] = ( byte )routeStep;
      buf[ 2 ] = ( byte )countryIndex;
      buf[ 3 ] = ( byte )Platform.getLevel();
      buf[ 4 ] = ( byte )Platform.getStage();
      Platform.writeRecord( 8, buf );
   }
   /**
    * Changes only the in-memory flags; nothing is saved until saveUnlockedAnimals runs.
    */
   public static void unlockAllAnimals() {
      for( int i = 0; i < unlockedAnimals.length; i++ ) {
         unlockedAnimals[ i ] = true;
      }
   }
   public static void unlockAllCountries() {
      for( int i = 0; i < unlockedCountries.length; i++ ) {
         unlockedCountries[ i ] = true;
      }
   }
   public static int getDayKills() {
      return dayKills;
   }
   /**
    * Returns the country's hunts as an array, or null when the list is missing or empty.
    */
   public static HuntRecord[] getTopHunts( int p_countryId ) {
      Vector v = topHuntsByCountry[ p_countryId ];
      HuntRecord[] hunts = null;
      int count = 0;
      // Counts non-null entries first so the array is sized exactly, then copies that many from
      // the front.
      if( v != null && v.size() != 0 ) {
         for( int i = 0; i < v.size(); i++ ) {
            if( v.elementAt( i ) != null ) {
               count++;
            }
         }
         if( v != null && count > 0 ) {
            hunts = new HuntRecord[ count ];
            for( int i = 0; i < count; i++ ) {
               if( v.elementAt( i ) != null ) {
                  hunts[ i ] = ( HuntRecord )v.elementAt( i );
               }
            }
         }
         return hunts;
      }
      return null;
   }
   /**
    * Clears records 1, 0 and 8 and sets unlockCount to 1 without changing the unlocked flags
    * themselves.
    */
   public static void unlockStartingItems() {
      Platform.clearRecord( 1 );
      Platform.clearRecord( 0 );
      Platform.clearRecord( 8 );
      unlockCount = 1;
   }
   /**
    * Wipes records 4 to 16, restores the default unlocks and resets stats, high scores and top
    * hunts in memory.
    */
   public static void resetNewGame() {
      Platform.clearRecord( 4 );
      Platform.clearRecord( 5 );
      Platform.clearRecord( 6 );
      Platform.clearRecord( 7 );
      Platform.clearRecord( 8 );
      Platform.clearRecord( 9 );
      Platform.clearRecord( 10 );
      Platform.clearRecord( 11 );
      Platform.clearRecord( 12 );
      Platform.clearRecord( 13 );
      Platform.clearRecord( 14 );
      Platform.clearRecord( 15 );
      Platform.clearRecord( 16 );
      ReminderAlert.clear();
      for( int i = 0; i < unlockedAnimals.length; i++ ) {
         unlockedAnimals[ i ] = false;
      }
      // After a reset animal 2 is unlocked and the count is 1, the same as loadProgress with no
      // record.
      unlockedAnimals[ 2 ] = true;
      unlockCount = 1;
      for( int i = 0; i < unlockedCountries.length; i++ ) {
         unlockedCountries[ i ] = false;
      }
      // A reset unlocks countries 0 and 1, while a missing record in loadProgress unlocks only
      // country 1.
      unlockedCountries[ 0 ] = true;
      unlockedCountries[ 1 ] = true;
      resetDayStats();
      resetHighScores();
      resetTopHunts();
      Platform.clearRecords();
      resetTopHunts();
   }
   /**
    * One byte per animal, 1 or 0, in the layout loadProgress reads from record 11.
    */
   private static void saveUnlockedAnimals() {
      byte[] buf = new byte[ unlockedAnimals.length ];
      for( int i = 0; i < buf.length; i++ ) {
         buf[ i ] = ( byte )( unlockedAnimals[ i ] ? 1 : 0 );
      }
      Platform.writeRecord( 11, buf );
   }
   /**
    * Writes a copy of the list as two-byte pairs, high byte first, so loadHighScores can rebuild
    * it.
    */
   private static void saveHighScores() {
      int[] highScores = getHighScores();
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      for( int i = 0; i < highScores.length; i++ ) {
         os.write( highScores[ i ] >> 8 );
         os.write( highScores[ i ] & 0xFF );
      }
      Platform.writeRecord( 13, os.toByteArray() );
      try {
         os.close();
      }
      catch( Exception exception ) {
      }
   }
   /**
    * One byte per country, 1 or 0, in the layout loadProgress reads from record 12.
    */
   private static void saveUnlockedCountries() {
      byte[] buf = new byte[ unlockedCountries.length ];
      for( int i = 0; i < buf.length; i++ ) {
         buf[ i ] = ( byte )( unlockedCountries[ i ] ? 1 : 0 );
      }
      Platform.writeRecord( 12, buf );
   }

   /**
    * Enters a state: records prevState, resets input and timers, then runs the state's entry work.
    * Cases that break also set soft-key labels 1, while cases that return keep the labels they set
    * themselves.
    */
   public static void changeState( int p_state ) {
      // The loop lets a case switch to another state on the same call by setting p_state and
      // continuing; state 107 does this to go to 112 once the day is over.
      for(;;) {
         needsRefresh = false;
         // Each pass, including a redirected one, updates prevState, so state 112 entered from 107
         // sees prevState 107 and does not add the round totals a second time.
         prevState = currentState;
         currentState = p_state;
         Platform.resetInput();
         Platform.resetTimers();
         switch( p_state ) {
         case 100:
            loadProgress();
            return;
         case 101:
            Platform.resetTimers();
            return;
         case 103:
            return;
         case 106:
            Platform.resetTimers();
            SoftKeys.updateLabels( 0 );
            Platform.resetInput();
            DEER4.show( 14, null );
            return;
         case 107:
            ReminderAlert.reset();
            // The day's hunt list is created lazily here and reused until exitPlayScene empties
            // it.
            if( dayRecords == null ) {
               dayRecords = new Vector();
            }
            Platform.setFlag();
            Platform.setHudPosition( GameLoop.screenWidth - Platform.getPanelWidth(), 0 );
            // Only a return from play state 109 carries a finished round, so only then are its
            // totals added to the day, the stats and the top hunts, and saved.
            if( prevState == 109 ) {
               HuntWorld.finishRound();
               dayPointsBase += HuntWorld.getPointsBase();
               dayPointsExtra += HuntWorld.getPointsExtra();
               dayBonusPoints += HuntWorld.getBonusPoints();
               dayBonusKills += HuntWorld.getBonusKills();
               dayScore += HuntWorld.getScore();
               dayKills += HuntWorld.getKills();
               // Clears hintFlag once any round's kills differ from its bonus kills. Case 116
               // reads hintFlag to grant achievement 16.
               if( HuntWorld.getKills() != HuntWorld.getBonusKills() ) {
                  Platform.hintFlag = false;
               }
               dayStats[ 5 ] += HuntWorld.getPointsExtra() + HuntWorld.getPointsBase();
               dayStats[ 1 ] += HuntWorld.getPointsExtra();
               dayStats[ 0 ] += HuntWorld.getScore();
               dayStats[ 2 ] += HuntWorld.getKills();
               // Hunt records are collected only when the round reports kills.
               if( HuntWorld.getKills() > 0 ) {
                  HuntRecord[] hunts = HuntWorld.getHunts();
                  for( int i = 0; i < hunts.length; i++ ) {
                     if( hunts[ i ] != null ) {
                        dayRecords.addElement( hunts[ i ] );
                        recordTopHunt( hunts[ i ] );
                        // A hunt counts as rare when LevelScreen ranks its animal first, second or
                        // third.
                        if( LevelScreen.isTopScore( hunts[ i ].animal ) || LevelScreen.isSecondScore( hunts[ i ].animal ) || LevelScreen.isThirdScore( hunts[ i ].animal ) ) {
                           rareCount++;
                        }
                        // The check runs per hunt, so the achievement is requested whenever the
                        // count is exactly 3; counts above 3 do not request it.
                        if( rareCount == 3 ) {
                           Platform.unlockAchievement( 3 );
                        }
                        // Countries 0 to 3 map to stats 6 to 9; any other country is not counted.
                        switch( hunts[ i ].country ) {
                        case 0:
                           dayStats[ 6 ]++;
                           break;
                        case 1:
                           dayStats[ 7 ]++;
                           break;
                        case 2:
                           dayStats[ 8 ]++;
                           break;
                        case 3:
                           dayStats[ 9 ]++;
                           break;
                        }
                     }
                  }
               }
               // Day stats go to record 14 before Platform saves and commits its own data.
               saveDayStats();
               Platform.saveAll();
               Platform.commitData();
            }
            SoftKeys.updateLabels( 0 );
            // In map modes with a ready scene, five or more kills for the day, for example 3 then
            // 2, end the day: the loop re-enters as state 112 with the end-of-day text.
            if( ( ( gameMode == 0 ) || ( gameMode == 2 ) ) && sceneReady && dayKills >= 5 ) {
               pendingText = Platform.getString( 570360341 );
               p_state = 112;
               continue;
            }
            // Otherwise the scene is rebuilt for the next round of the day.
            resumeScene();
            return;
         case 108:
            // Map modes get label set 3, mode 1 gets 2.
            int labels = 2;
            if( gameMode == 0 || gameMode == 2 ) {
               labels = 3;
            }
            SoftKeys.updateLabels( labels );
            return;
         case 109:
            labels = 2;
            if( gameMode == 0 || gameMode == 2 ) {
               labels = 18;
            }
            SoftKeys.updateLabels( labels );
            return;
         case 110:
            ReminderAlert.reset();
            // Units are reset only when coming from the map state 108; then the play scene is
            // started.
            if( prevState == 108 ) {
               LevelScreen.resetUnits();
            }
            Platform.prepareGame();
            SoftKeys.updateLabels( 0 );
            startPlayScene();
            return;
         case 111:
            // When the app screen is 31 the existing box is only laid out again; otherwise the
            // score is recorded and a new summary is shown, with an extra line when it is the best
            // score.
            if( App.screenCode == 31 ) {
               MessageBox.relayout();
            }
            else {
               // Recording the high score also saves it, before the summary is shown.
               boolean isTopScore = recordHighScore( HuntWorld.getScore() );
               String text = new StringBuffer().append( Platform.getString( 570360363 ) ).append( String.valueOf( HuntWorld.getScore() ) ).toString();
               if( isTopScore ) {
                  text = new StringBuffer().append( text ).append( "\n" ).append( Platform.getString( 570360209 ) ).toString();
               }
               MessageBox.show( text, Platform.getString( 570360448 ), Fonts.body );
            }
            HuntWorld.stopWorld();
            break;
         case 112:
            // From 107 or 108 the totals were already added in 107 or there was no round to add,
            // so only other predecessors, such as play state 109, add them here.
            if( prevState != 107 && prevState != 108 ) {
               dayPointsBase += HuntWorld.getPointsBase();
               dayPointsExtra += HuntWorld.getPointsExtra();
               dayBonusPoints += HuntWorld.getBonusPoints();
               dayBonusKills += HuntWorld.getBonusKills();
               dayScore += HuntWorld.getScore();
               dayKills += HuntWorld.getKills();
               if( HuntWorld.getKills() != HuntWorld.getBonusKills() ) {
                  Platform.hintFlag = false;
               }
               dayStats[ 5 ] += HuntWorld.getPointsExtra() + HuntWorld.getPointsBase();
               dayStats[ 1 ] += HuntWorld.getPointsExtra();
               dayStats[ 0 ] += HuntWorld.getScore();
               dayStats[ 2 ] += HuntWorld.getKills();
               if( HuntWorld.getKills() > 0 ) {
                  HuntRecord[] hunts = HuntWorld.getHunts();
                  for( int i = 0; i < hunts.length; i++ ) {
                     if( hunts[ i ] != null ) {
                        dayRecords.addElement( hunts[ i ] );
                        recordTopHunt( hunts[ i ] );
                        if( LevelScreen.isTopScore( hunts[ i ].animal ) || LevelScreen.isSecondScore( hunts[ i ].animal ) || LevelScreen.isThirdScore( hunts[ i ].animal ) ) {
                           rareCount++;
                        }
                        if( rareCount == 3 ) {
                           Platform.unlockAchievement( 3 );
                        }
                        switch( hunts[ i ].country ) {
                        case 0:
                           dayStats[ 6 ]++;
                           break;
                        case 1:
                           dayStats[ 7 ]++;
                           break;
                        case 2:
                           dayStats[ 8 ]++;
                           break;
                        case 3:
                           dayStats[ 9 ]++;
                           break;
                        }
                     }
                  }
               }
               saveDayStats();
               Platform.saveAll();
               Platform.commitData();
            }
            // Shows whichever text the caller put in pendingText beforehand.
            MessageBox.show( pendingText, null, Fonts.body );
            return;
         case 113:
            // Achievements are granted for ending before 10:00 on the clock and for a day without
            // misses; totalScore adds this day's score and at 10000 grants another.
            if( GameClock.getHours() < 10 ) {
               Platform.unlockAchievement( 4 );
            }
            if( HuntWorld.getMisses() == 0 ) {
               Platform.unlockAchievement( 2 );
            }
            // Each day's score adds to a running total across days, for example 9800 plus 250
            // reaches 10050 and passes the threshold.
            Platform.totalScore += dayScore;
            if( Platform.totalScore >= 10000 ) {
               Platform.unlockAchievement( 23 );
            }
            if( HuntWorld.getMisses() != 0 ) {
               Platform.warnFlag = false;
            }
            Platform.reportScore( dayScore );
            // The summary lists base plus extra points, extra points, kills, LevelScreen's live
            // count and the day's score; mode 2 also shows the target to beat.
            if( HuntGame.getGameMode() == 2 ) {
               MessageBox.show( new StringBuffer().append( Platform.getString( 570360166 ) ).append( String.valueOf( dayPointsBase + dayPointsExtra ) ).append( "\n" ).append( Platform
                     .getString( 570360335 ) ).append( String.valueOf( dayPointsExtra ) ).append( "\n" ).append( Platform.getString( 570360445 ) ).append( String.valueOf( dayKills ) ).append( "\n" )
                  .append( Platform.getString( 570360307 ) ).append( String.valueOf( LevelScreen.countAlive() ) ).append( "\n" ).append( Platform.getString( 570360369 ) ).append( String
                        .valueOf( dayScore ) ).append( "\n" ).append( Platform.getString( 570360394 ) ).append( " " ).append( String.valueOf( targetScores[ getCountryIndex() ][ selectedIndex ] ) ).toString(), Platform.getString( 570360448 ), Fonts.body );
            }
            else {
               MessageBox.show( new StringBuffer().append( Platform.getString( 570360166 ) ).append( String.valueOf( dayPointsBase + dayPointsExtra ) ).append( "\n" ).append( Platform.getString( 570360335 ) )
                  .append( String.valueOf( dayPointsExtra ) ).append( "\n" ).append( Platform.getString( 570360445 ) ).append( String.valueOf( dayKills ) ).append( "\n" ).append( Platform.getString(
                        570360307 ) ).append( String.valueOf( LevelScreen.countAlive() ) ).append( "\n" ).append( Platform.getString( 570360369 ) ).append( String.valueOf( dayScore ) ).append( "\n" ).
                          toString(), Platform.getString( 570360448 ), Fonts.body );
            }
            // The sound depends on whether the day reached the target, in every mode.
            if( dayScore >= targetScores[ getCountryIndex() ][ selectedIndex ] ) {
               Platform.playSound( 184550052 );
            }
            else {
               Platform.playSound( 184549726 );
            }
            // The scene is torn down while the summary is open, so the next day rebuilds it.
            exitPlayScene();
            break;
         // Starts a flow. Mode 0 clears the score and enters 107 directly; mode 2 drops any saved
         // slot, restarts the route at animalOrder[0] with round 1 and enters 107; other modes
         // only reset counters.
         case 114:
            LevelScreen.resetCooldowns();
            flowActive = true;
            // The nested changeState calls run the whole of state 107 before resetDayCounters runs
            // here.
            switch( gameMode ) {
            case 0:
               dayScore = 0;
               changeState( 107 );
               break;
            case 2:
               if( hasSavedGame() ) {
                  clearSaveSlot();
               }
               routeStep = 0;
               selectedIndex = animalOrder[ routeStep ];
               roundNumber = 1;
               resumed = true;
               Platform.hintFlag = true;
               changeState( 107 );
               break;
            }
            resetDayCounters();
            return;
         // Resuming only restores the saved fields; no new state is entered here.
         case 115:
            loadSavedGame();
            resumed = true;
            return;
         // Finishing a country: grants the flag-based achievements, grants the country's
         // first-completion achievement with a reward line, unlocks the next country, and deletes
         // save slot 8.
         case 116:
            flowActive = false;
            if( Platform.alertFlag ) {
               Platform.unlockAchievement( 18 );
            }
            if( Platform.warnFlag ) {
               Platform.unlockAchievement( 17 );
            }
            String reward = null;
            // Only the first completion of each country grants its achievement and reward, so a
            // replay shows no reward line.
            if( getCountryIndex() == 0 && !Platform.hasAchievement( 19 ) ) {
               Platform.unlockAchievement( 19 );
               reward = App.getMessage( 19 );
            }
            else if( getCountryIndex() == 1 && !Platform.hasAchievement( 20 ) ) {
               Platform.unlockAchievement( 20 );
               reward = App.getMessage( 20 );
            }
            else if( getCountryIndex() == 2 && !Platform.hasAchievement( 21 ) ) {
               Platform.unlockAchievement( 21 );
               reward = App.getMessage( 21 );
            }
            else if( getCountryIndex() == 3 && !Platform.hasAchievement( 22 ) ) {
               Platform.unlockAchievement( 22 );
               reward = App.getMessage( 22 );
            }
            String unlockMessage;
            // The last country, 3, uses its own message because there is no next region to name.
            if( getCountryIndex() == 3 ) {
               unlockMessage = Platform.getString( 570360165 );
            }
            else {
               String[] values = new String[] {
                  Platform.getString( regionNameKeys[ getCountryIndex() ] )
               };
               unlockMessage = Platform.format( Platform.getString( 570360184 ), values );
            }
            String rewardLine = "";
            if( reward != null ) {
               String[] values = new String[] {
                  reward
               };
               rewardLine = Platform.format( Platform.getString( 570360422 ), values );
            }
            if( Platform.hintFlag ) {
               Platform.unlockAchievement( 16 );
            }
            MessageBox.show( new StringBuffer().append( unlockMessage ).append( " " ).append( rewardLine ).toString(), Platform.getString( 0 ), Fonts.body );
            // Finishing country 0 unlocks countries 1 and 2; countries 1 and 2 unlock the next
            // index; country 3 unlocks nothing.
            if( getCountryIndex() != 3 ) {
               unlockedCountries[ getCountryIndex() + 1 ] = true;
               if( getCountryIndex() == 0 ) {
                  unlockedCountries[ 2 ] = true;
               }
               saveUnlockedCountries();
            }
            // The run is over, so the resume slot is removed and hasSavedGame turns false.
            Platform.clearRecord( 8 );
            break;
         // Offers the two branch animals by name; state 117 in updateFrame matches the choice
         // against the same strings.
         case 117:
            Vector items = new Vector();
            items.addElement( Platform.getString( 570360224 ) );
            items.addElement( Platform.getString( 570360234 ) );
            Dialog2.show( Platform.toMenuItems( items ), Platform.getString( 570360284 ), Fonts.body );
            break;
         // With no hunts today, the list is skipped and the day summary is entered straight away.
         case 118:
            if( dayRecords == null || dayRecords.size() <= 0 ) {
               changeState( App.getStateCode( 113 ) );
            }
            else {
               HuntRecord[] hunts = new HuntRecord[ dayRecords.size() ];
               for( int i = 0; i < dayRecords.size(); i++ ) {
                  hunts[ i ] = ( HuntRecord )dayRecords.elementAt( i );
               }
               ResultsMenu.setItems( hunts );
            }
            break;
         // The retry dialog returns early and keeps the labels Dialog2 set.
         case 119:
            Vector choices = new Vector();
            choices.addElement( Platform.getString( 570360413 ) );
            choices.addElement( Platform.getString( 570360247 ) );
            Dialog2.showWithSubtitle( Platform.toMenuItems( choices ), null, Platform.getString( 570360265 ), Fonts.body );
            return;
         // Unknown states keep the state change but do no further work.
         default:
            return;
         }
         // Reached only by cases that break out of the switch.
         SoftKeys.updateLabels( 1 );
         return;
      }
   }
   /**
    * Returns a copy as plain ints, in stored order, so callers cannot change the list itself.
    */
   public static int[] getHighScores() {
      int[] highScores = new int[ HuntGame.highScores.size() ];
      for( int i = 0; i < HuntGame.highScores.size(); i++ ) {
         highScores[ i ] = ( ( Integer )HuntGame.highScores.elementAt( i ) ).intValue();
      }
      return highScores;
   }
}
