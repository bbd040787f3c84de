/*
 * Runs one hunting level as static state. loadLevel arms a staged loader, and each updateFrame
 * call while loading runs one stage: clearing caches, reading the background and zone rectangles,
 * placing up to five units, pruning wanderers, measuring the count-icon bar, then starting timer
 * 2. After that, updateFrame plays each frame: it moves the cursor, shows details of a unit under
 * it, records marks, highlights units near the cursor or inside a mark, and makes one unit flee
 * when timer 2 expires. drawScene paints the background, marks, units and HUD, and release frees
 * what loading built.
 */
import java.util.Vector;

public final class LevelScreen{
	/**
	 * Board edges used for unit bounds and cursor limits derive from these panel inset and gap
	 * values, read once at class load.
	 */
	private static int boardX=PanelRenderer.getIconInset(), boardY=PanelRenderer.getIconGap();

    private static Platform background;

    private static boolean actionPressed = false;                // whether the confirm key was pressed

    private static FieldUnit[] units;    // the animals placed on the map
    /**
     * release and resetCooldowns set every slot to 4, and setCooldown ignores slots of five or
     * more.
     */
    private static int[] cooldowns = new int[5];        // one duration per slot type, five in all
    private static Vector wanderers; // the animals roaming the map

    /**
     * Rebuilt in loading stage 1, one Scene per record in the level's zone data, and searched by
     * pickZone.
     */
    private static Vector zones = new Vector();
    /**
     * Allocated once in stage 2 with Platform.getMaxMarks() entries, all pre-filled; only the
     * first markCount are in use.
     */
    private static MapMark[] marks;

    // the marks placed on the map
	public static int markCount = 0;  // marks placed so far

	/**
	 * Makes stage 2 place units only once per load, so rerunning the loader keeps the placed
	 * units; release clears it.
	 */
	private static boolean loaded = false;
    private static int deadCount = 0;

	private static Sprite filledSegment;
	private static Sprite emptySegment;
	private static int levelIndex;
	private static Platform cursorSprite;
	
	/**
	 * Each row is chosen by levelIndex: column 0 is the background sprite, column 1 the zone data,
	 * and column 2 the prompt string shown once play starts.
	 */
	private static final int[][] levelData={{33554907,50332277,570360365}
		,{33555034,50331981,570360403},{33554830,50332075,570360380}
		,{33554813,50332133,570360313},{33554850,50332329,570360401}};
	/**
	 * A unit counts as under the cursor only when it is strictly less than 10 pixels away on both
	 * axes, both for detail prompts and for pickZone.
	 */
	private static int hitRadius=Integer.parseInt("10");

	private static boolean promptShown = false;

	static{
		int[][] rewardSets={{2101248,4202496},{2099712,4199424},
			{1054720,2109440},{2105344,4210688},{8202,16404}};
		int[] defaultWaveCounts={0,1,1,2,2};
	}
	
	private static int topScore=0,secondScore=0,thirdScore=0; // the three highest counts
	private static int[] waveCounts;
	
	private static int startX, startY;    // where the count icons start
	private static int segmentWidth;      // width of one icon
	private static int trackWidth;     // width of the whole icon bar
	private static int trackHeight;    // height of the icon bar

	/**
	 * Indexed by HuntGame.getCountryIndex() to set the timer 2 delay, so that index must be 0 to
	 * 3.
	 */
	private static int[] stageDelays={20000,50000,120000,300000};
	
	private static int spawnCount=0;   // units placed so far
	private static boolean loading = false; // whether the level is loading
	private static int stage = 0;       // loading stage (0 to 5)

	/**
	 * Returns the flag and clears it, so each press is reported to one caller once.
	 */
	public static boolean consumeAction(){
    	boolean v=actionPressed;
    	if(actionPressed)
    		actionPressed=false;return v;
    }
	
	private static int rollCount(int typeId){
        return Platform.randomInt(HuntGame.getSpawnMin(typeId),HuntGame.getSpawnMax(typeId));
    }

    private static int topMargin(){
        return GameClock.getY()+25+15;
    }

    private static int boardWidth(){
        // Shift binds looser than addition, so this subtracts 2*(inset+5): with inset 10 on a
        // 240-wide screen it gives 240-30=210.
        return GameLoop.screenWidth-(PanelRenderer.getIconInset()+5<<1);
    }

    private static int boardHeight(){
        // Same pattern vertically: subtracts twice the bar height plus 15 from the screen height.
        return GameLoop.screenHeight-(PanelRenderer.getBarHeight()+15<<1);
    }

	/**
	 * Adds up to maxCount new wanderers at the cursor, recording each in the wanderer list and in
	 * the zone's unit list.
	 */
	private static void spawnWave(int maxCount, Vector zoneUnits, boolean hasNearUnit){
		for (int i = 0; i<maxCount; i++){
			int chance=Platform.randomInt(0,100),typeId=-1;
            // A chance of 1 to 5 gives type 0, 6 to 15 type 1, and 16 to 50 type 2. Any other
            // value is skipped, unless a unit was near, in which case it becomes type 2; so 70
            // skips normally but spawns type 2 near a unit.
            if(chance>0&&chance<=5)typeId=0;
            else if(chance>5&&chance<=15)typeId=1;
            else if((chance>15&&chance<=50)||hasNearUnit)typeId=2;
            if(typeId==-1){
            	continue;
            }

			boolean onRight=Platform.randomInt(0,2)==1;
			FieldUnit wanderer = new FieldUnit(typeId,onRight);
			// Wanderers carry three quarters of a rolled count, with integer division: a roll of 9
			// gives 675/100 = 6.
			wanderer.setCount(rollCount(typeId)*75/100);
			wanderer.reset();
			wanderer.setPosition(Platform.getCursorX(),Platform.getCursorY());
			wanderer.setBounds(boardX+5,topMargin(),boardWidth(),
					boardHeight());
			wanderers.addElement(wanderer);
			zoneUnits.addElement(wanderer.getCreature());
		}
	}
	
	/**
	 * Returns the zone under the cursor, filled with the units near it and newly spawned ones.
	 */
    public static Scene pickZone() {
        Scene hit = null;

		// There is no break, so when zones overlap the last matching one wins; edges count as
		// inside.
		for(int i=0; i<zones.size(); i++){
            Scene zone = (Scene)zones.elementAt(i);
            if(Platform.getCursorX()>=zone.x &&Platform.getCursorX()<=zone.x+zone.width
                    &&Platform.getCursorY()>=zone.y &&Platform.getCursorY()<=zone.y+zone.height){
                hit = zone;
            }
        }

        if(hit != null){
			// Overwrites the capacity read in stage 1 and gives the zone fresh slots each pick.
			hit.slots = new int[2];
			hit.slots[1] = 5;
        	hit.capacity = 5;

            Vector zoneUnits = new Vector();

			boolean hasNearUnit=false;

            // Only placed units that are alive and within hitRadius join the zone; finding one
            // doubles the spawn count below and lets any chance spawn type 2.
            for (int i = 0; i < units.length; i++) {
                if (units[i]!=null && !units[i].isDead()
						&& Math.abs(
                        units[i].getX() - Platform.getCursorX()) < hitRadius
						&& Math.abs(
                        units[i].getY() - Platform.getCursorY()) < hitRadius) {
                    zoneUnits.addElement(units[i].getCreature());
                    hasNearUnit = true;
                }
            }

            // Wanderers within hitRadius join without any alive check.
            for (int i = 0; i < wanderers.size(); i++) {
                if (wanderers.elementAt(i) != null) {
                    FieldUnit unit = (FieldUnit) wanderers.elementAt(i);
                    if (Math.abs(unit.getX()
                            - Platform.getCursorX()) < hitRadius
							&& Math.abs(unit.getY()
                            - Platform.getCursorY()) < hitRadius) {
                        zoneUnits.addElement(unit.getCreature());
                    }
                }
            }

			Platform.randomInt(0, 1);
			spawnWave(hasNearUnit?2:1,zoneUnits,hasNearUnit);

            hit.creatures = zoneUnits;
        }
        // Null when the cursor lies in no zone; no units are gathered or spawned then.
        return hit;
    }

	public static void release(){
		// Does nothing unless a level finished loading, so a repeated call is harmless.
		if(!loaded)return;

		for(int i=0;i<units.length;i++)
			if(units[i]!=null)
				units[i].release();
		// Dropping the arrays makes the next stage 2 allocate fresh units and marks.
		units=null;

		if(wanderers!=null){
			for(int i=0;i<wanderers.size();i++){
				((FieldUnit)wanderers.elementAt(i)).release();
			}
			wanderers.removeAllElements();
		}
		wanderers=null;
		for(int i=0;i<marks.length;i++)
			marks[i]=null;
		marks=null;markCount=0;
		loaded = false;
		background = null;
		for(int i=0;i<cooldowns.length;i++){
			cooldowns[i]=4;
		}
		// Image release comes after all units have released their own resources.
		Platform.releaseImages();
	}

	/**
	 * Counts units and wanderers that are both active and not dead; zero when neither list exists.
	 */
	public static int countAlive(){
		int result = 0;
		if(units!=null){
            for(int i = 0; i < units.length; i++){
                if(units[i]!=null && units[i].isActive() && !units[i].isDead())
                    result++;
            
            }
        }
		if(wanderers!=null){
			for(int i = 0; i < wanderers.size(); i++){
				FieldUnit unit = (FieldUnit)wanderers.elementAt(i);
				if(unit!=null && unit.isActive() && !unit.isDead())
					result++;
				
			}
		}
		return result;
	}
	public static void resetCooldowns(){
		for(int i = 0; i < cooldowns.length; i++){
			cooldowns[i] = 4;
		}
	}
	/**
	 * Only arms the loader; the work happens over the next six updateFrame calls, one stage each.
	 * Clearing selectedUnit makes the first hover show its prompt again.
	 */
	public static void loadLevel(int level){
		levelIndex = level;
		stage = 0;
		loading = true;
		selectedUnit = null;
		MessageBox.visible=false;
		Platform.resetState();
	}

	/**
	 * Must be set before loading stage 2, which reads entries 0 to 3; the array is kept as given.
	 */
	public static void setWaveCounts(int[] waveCounts){
		LevelScreen.waveCounts=waveCounts;
	}

	/**
	 * Fills unit slots in order from spawnCount, stopping once all five are taken.
	 */
	private static void placeUnits(int typeIndex, int maxCount, boolean isVisible){
		// places the animals on the ground
		for(int i=0; i<maxCount; i++){
			boolean isLeft=Platform.randomInt(0,2)==1;
			boolean isUpsideDown=Platform.randomInt(0,2)==1;
			// Visible types are placed only when the random side roll comes up, so fewer than
			// maxCount may appear; hidden types are placed on every pass.
			if((isLeft||!isVisible)&&spawnCount<units.length){
				// An existing slot object is reused and only reset, so the array survives reloads.
				if(units[spawnCount]==null)units[spawnCount] = new FieldUnit(typeIndex,isUpsideDown);
				units[spawnCount].reset();
				int count=rollCount(typeIndex);
				units[spawnCount].setCount(count);
				units[spawnCount].setBounds(boardX+5,topMargin(),boardWidth(),boardHeight());
				units[spawnCount].placeRandomly(boardX+5,topMargin(),boardWidth(),boardHeight());
				spawnCount++;
				// Keeps the three highest counts, shifting lower ones down: counts 5, 9, 7 leave
				// 9, 7, 5.
				if(count>topScore){
					thirdScore=secondScore;
					secondScore=topScore;
					topScore=count;
				}else if(count>secondScore){
					thirdScore=secondScore;
					secondScore=count;
				}else if(count>thirdScore){
					thirdScore=count;
				}
			}
		}
	}

	public static void resetUnits(){
		if(units!=null){
            for(int i = 0; i < units.length; i++){
                if(units[i] != null)
                    units[i].refresh();
            
            }
        }
		if(wanderers!=null){
			for(int i = 0; i < wanderers.size(); i++){
				((FieldUnit)wanderers.elementAt(i)).refresh();
			}
		}
		Platform.releaseImages();
	}

	/**
	 * Slots of five or more are ignored.
	 */
	public static void setCooldown(int slot, int secs){
		if(slot < cooldowns.length)
			cooldowns[slot] = secs;
	}
	/**
	 * Needs a finished load: background, units, wanderers and segment sprites must exist.
	 */
	public static void drawScene(){
		background.drawAt(0, 0);
		
		for(int i=0;i<markCount;i++){
			cursorSprite.drawScaled(marks[i].x-cursorSprite.width()/4,marks[i].y-cursorSprite.height()/4,0,50);
			int x=marks[i].x-Platform.getMarkRadius();
			int y=marks[i].y-Platform.getMarkRadius();
			Platform.setColor(15914084);
			// Draws two squares around each mark, one of side twice the mark radius and one a
			// pixel larger on every side.
			Platform.drawRect(x,y,Platform.getMarkRadius()<<1,Platform.getMarkRadius()<<1);
			Platform.setColor(13480523);
			Platform.drawRect(x-1,y-1,(Platform.getMarkRadius()<<1)+2,(Platform.getMarkRadius()<<1)+2);
		}
		
		// draws the units on the map
		for(int i=0; i<units.length; i++){
			if(units[i]!=null && !units[i].isDead()){
				units[i].draw();
			}
		}

		for(int i=0; i<wanderers.size(); i++){
			((FieldUnit)wanderers.elementAt(i)).draw();
		}

		Platform.drawCursor();
		PanelRenderer.drawFramedPanel();
		PanelRenderer.drawSlider(0,GameLoop.halfHeight,false);
		PanelRenderer.drawSlider(GameLoop.screenWidth,GameLoop.halfHeight,true);
		// Recentred every draw from the canvas size; trackWidth is segment width times five.
		startX=(GameLoop.canvas.getWidth()>>1)-trackWidth/2;
		startY=GameLoop.canvas.getHeight()-trackHeight-6;

		int x=startX;
		int y=startY;
		// Filled icons for the day's kills, then empty ones for the rest: 2 kills with five units
		// draws 2 filled and 3 empty.
		for(int i=0; i<HuntGame.getDayKills(); i++){
			filledSegment.setShift(x, y);filledSegment.draw();
			x+=segmentWidth;
		}

			for(int i=0;i<units.length-HuntGame.getDayKills();i++){
				emptySegment.setShift(x,y);emptySegment.draw();
				x+=segmentWidth;
			}

		String name= HuntGame.getAnimalName();
		// The header is wide enough for the name plus two top icons and is right-aligned against
		// the inset; the name is drawn at its centre.
		int w= Fonts.label.stringWidth(name)
				+(PanelRenderer.getTopIconWidth()<<1);
		PanelRenderer.drawHeaderBar(GameLoop.screenWidth-PanelRenderer.getIconInset()-w,PanelRenderer.getIconGap()-1,w);

		Fonts.label.drawString(name,
				GameLoop.screenWidth-PanelRenderer.getIconInset()-w/2,
				PanelRenderer.getIconGap()-1+PanelRenderer.getBottomBarHeight()/2,
				3);
	}

	public static boolean isLoading(){
		return loading;
	}
	
	public static int getStage(){
		return stage;
	}

	/**
	 * While loading, each call runs the current stage and then increments it, spreading the load
	 * across frames; after stage 5 clears loading, calls go to the play branch.
	 */
	public static void updateFrame(int delta){
		if(loading){
			switch(stage){
			case 0:
				GameLoop.collectGarbage();
				Platform.clearCache();
				GameClock.setTickPeriod(500);
				break;
			case 1:
				background = Platform.loadSprite(levelData[levelIndex][0]);
				DataReader r = new DataReader(Platform.loadData(levelData[levelIndex][1]));
				zones.removeAllElements();
				// Each zone record is four ints (x, y, width, height), a byte copied into rate,
				// baseRate and maxRate, then a capacity byte, repeated to the end of the data.
				while(!r.isEnd()){
					Scene zone = new Scene();
					zone.x = r.readInt();
					zone.y = r.readInt();
					zone.width = r.readInt();
					zone.height = r.readInt();
					int rate=r.readByte();
					zone.rate = rate;
					zone.baseRate = rate;
					zone.maxRate = rate;
					zone.capacity = r.readByte();
					zones.addElement(zone);
				}
				break;
			case 2:
				if(!loaded){
					spawnCount=0;
					Platform.setCursorX(GameLoop.canvas.getWidth()>>1);
					Platform.setCursorY(GameLoop.canvas.getHeight()>>1);
					if(wanderers==null)
						wanderers = new Vector();
					if(units==null)
						units = new FieldUnit[5];

					// places the units on the map
					placeUnits(3,waveCounts[3],true);
					placeUnits(0,waveCounts[0],true);
					placeUnits(1,waveCounts[1],true);
					// Fills the remaining slots with type 2, hidden, so all five are used: if 3
					// were placed above, 2 more are added.
					placeUnits(2,5-spawnCount,false);
					if(marks==null){
						marks = new MapMark[Platform.getMaxMarks()];
                		for(int i = 0; i < marks.length; i++){
                			marks[i] = new MapMark();
                		}
					}
					promptShown = false;
					loaded = true;}
				// Runs on every pass through stage 2: dead units are released and counted, and the
				// others are reset.
				deadCount=0;
				for(int i=0;i<units.length;i++){
					if(units[i]!=null){
						if(units[i].isDead()){
							units[i].release();
                            	deadCount++;
						}else
							units[i].reset();
					}
				}
				break;
			case 3:
				// Iterates a copy so that removing dead or inactive wanderers from the vector does
				// not skip elements.
				FieldUnit[] wanderersCopy = new FieldUnit[wanderers.size()];
				wanderers.copyInto(wanderersCopy);
				for(int i=0;i<wanderersCopy.length;i++){
					FieldUnit unit = wanderersCopy[i];
					if(unit.isActive() && !unit.isDead()){
						unit.reset();
						unit.setHighlighted(true);
					}else
						wanderers.removeElement(unit);
				}
				wanderers.trimToSize();
				break;
			case 4:
				Platform.loadIcons(12, 0);
				if(filledSegment == null)
					filledSegment = new Sprite(12, 0);
				filledSegment.selectSequence(4);
				if(emptySegment == null)
					emptySegment = new Sprite(12, 0);

                emptySegment.selectSequence(3);
					emptySegment.setLooping(false);
				filledSegment.measure();
				// Segment width and bar height come from Sprite.bounds after measuring the filled
				// sprite; the bar spans one segment per unit slot.
				trackWidth=(segmentWidth=Sprite.bounds[4])
						*units.length;
				trackHeight=Sprite.bounds[5];
				break;
			case 5:
				cursorSprite = Platform.loadSprite(33554752);
				cursorSprite.setAnimation(new int[]{50}, Platform.loadFrameData(33554752));
				Platform.startTimer(2,stageDelays[HuntGame.getCountryIndex()]);
				alarmOn=false;

				// Confines the cursor to the board inside the panel borders.
				Platform.setCursorBounds(boardX, boardY+25,
						GameLoop.screenWidth-PanelRenderer.getIconInset(),
						GameLoop.screenHeight-PanelRenderer.getBarHeight());

				if(Platform.hasNotice()){
					Platform.setCursorX(GameLoop.canvas.getWidth()>>1);
					Platform.setCursorY(GameLoop.canvas.getHeight()>>1);
				}
                startX=GameLoop.screenWidth/2-trackWidth/2;
				startY=GameLoop.screenHeight-trackHeight-6;
				GameClock.setPosition(PanelRenderer.getIconInset(),PanelRenderer.getIconGap()-1);
				loaded=true;
				loading=false;
				Platform.setLoading(false, null);
				break;
			}
			stage++;
		}else{
			// The level prompt is shown once; promptShown is reset only when stage 2 places units.
			if(!promptShown){
				Platform.setMessage(Platform.getString(levelData[levelIndex][2]));
				Platform.setMessagePosition((GameLoop.canvas.getWidth() >> 1)-(Platform.getMessageWidth()>>1),
						GameLoop.canvas.getHeight()-Platform.getMessageHeight());
				Platform.showMessage();
				promptShown = true;
			}
			// A pending notice shows a message with the player's name and is then cleared, so it
			// appears once.
			if(Platform.hasNotice()){
				Platform.setMessage(Platform.format(Platform.getString(570360490),
						new String[]{Platform.getPlayer().getName()}));
				
				Platform.setMessagePosition((GameLoop.canvas.getWidth() >> 1)-(Platform.getMessageWidth()>>1),
						GameLoop.canvas.getHeight()-Platform.getMessageHeight());
				Platform.showMessage();
				
				Platform.setNotice(false,null);
			}

			Platform.updateCursor(delta);
			// shows a unit's details while the cursor is over it
			for(int i=0; i<units.length; i++){
				if(units[i]!=null && !units[i].isDead()){
					units[i].update(delta);

					if(units[i].getX() > Platform.getCursorX() - hitRadius && units[i].getX() < Platform.getCursorX() + hitRadius && 
							units[i].getY() > Platform.getCursorY() - hitRadius && units[i].getY() < Platform.getCursorY() + hitRadius){
						FieldUnit unit = units[i];
						if(unit != selectedUnit){
							selectedUnit = unit;
							String animalName=Animal.getName(unit.getType());
							String count=String.valueOf(unit.getCount());
							String prompt;
							// Active units show name and count, revealed ones name and count with
							// another string, and others name only.
							if (unit.isActive()) {
								prompt = Platform.format(Platform.getString(570360271),
										new String[]{animalName, count});
							} else if (unit.isRevealed()) {
								prompt = Platform.format(Platform.getString(570360194),
										new String[]{animalName, count});
							} else {
								prompt = Platform.format(Platform.getString(570360249),
										new String[]{animalName});
							}

							Platform.setMessage(prompt);
							Platform.showMessage();
						}
						break;
					}
				}
			}

			for(int i=0; i<wanderers.size(); i++){
				FieldUnit unit=(FieldUnit)wanderers.elementAt(i);
				unit.update(delta);
			}
			
            // Either key sets the flag that consumeAction reads and clears.
            if(SoftKeys.wasKeyPressed(16)
					||SoftKeys.wasKeyPressed(4194304)){
            	actionPressed=true;
            }
            // Stores the cursor position as a new mark while room remains; presses once full are
            // ignored.
            if(SoftKeys.wasKeyPressed(524288)){
				int x = Platform.getCursorX();
				int y = Platform.getCursorY();
				if(markCount < Platform.getMaxMarks() && markCount < marks.length
						&& marks[markCount] != null){
					marks[markCount].x = x;
					marks[markCount].y = y;
					markCount++;
				}
            }

			// checks each unit for being under the crosshair
			int activeCount = 0;
			// A live unit is lit when it is within cursor range or inside any mark, and each lit
			// unit shows reminder 2.
			for(int i=0; i<units.length; i++){
				if(units[i]!=null && !units[i].isDead()){
					if(isNearCursor(units[i].getX(), units[i].getY()) || isInMarkArea(units[i].getX(), units[i].getY())){
						units[i].setHighlighted(true);
						activeCount++;
						ReminderAlert.show(2);
					}else{
						units[i].setHighlighted(false);
                    }
                    
                }
            }
			// restarts the timer while a unit is lit and the alarm is off
			if(activeCount > 0){
				if(!alarmOn){
					Platform.startTimer(2,stageDelays[HuntGame.getCountryIndex()]);
					alarmOn=false;
				}
			}
			// When timer 2 expires, the alarm fires and the first live unit in slot order flees.
			if(Platform.timerExpired(2,delta)){
				Platform.triggerAlarm();
				alarmOn=true;
				for(int i=0;i<units.length;i++){
					if(units[i]!=null && !units[i].isDead()){
						selectedIndex=i;
						units[selectedIndex].flee();
						break;
					}
				}
			}
		}
	}
	private static int selectedIndex;
	private static boolean alarmOn=false;
	private static FieldUnit selectedUnit;

	/**
	 * Strict box test: with the cursor at 100 and range 20, x from 81 to 119 counts, but 80 and
	 * 120 do not.
	 */
	public static boolean isNearCursor(int x, int y){
		boolean isIn = false;
		if(x > Platform.getCursorX()-Platform.getCursorRangeX() && x < Platform.getCursorX()+Platform.getCursorRangeX() &&
                y > Platform.getCursorY()-Platform.getCursorRangeY() && y < Platform.getCursorY()+Platform.getCursorRangeY())
            isIn = true;
        return isIn;
    }

	/**
	 * Stops at the first mark whose strict radius box holds the point; false when no marks exist.
	 */
	public static boolean isInMarkArea(int x, int y){
		boolean isIn = false;
		for(int i=0; i<markCount; i++){
			if(x > marks[i].x  -Platform.getMarkRadius() && x < marks[i].x  +Platform.getMarkRadius() &&
					y > marks[i].y  -Platform.getMarkRadius() && y < marks[i].y  +Platform.getMarkRadius()){
				isIn = true;
				break;
			}
			else
				isIn = false;
		}
		return isIn;
	}

	/**
	 * Matches by value, so with no counts above zero a score of 0 matches all three getters.
	 */
	public static boolean isTopScore(int score){
		if(score == topScore)
			return true;
		return false;
	}
	
	public static boolean isSecondScore(int score){
		if(score == secondScore)
			return true;
		return false;
	}
	
	public static boolean isThirdScore(int score){
		if(score == thirdScore)
			return true;
		return false;
	}
}
