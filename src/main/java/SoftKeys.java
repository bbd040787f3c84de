/*
 * Turns device key codes into bit masks, tracks which keys are held, and queues key events. It
 * also places and draws two soft-key sprites, or text labels, in the bottom corners. init must run
 * first: it loads the sheet, measures the sprites into shared bounds, and builds the layouts and
 * commands. handleKey sets held bits in keyState and ORs events into pendingKeys. update, called
 * once per frame, moves those events into lastKeyState for wasKeyPressed. updateLabels picks the
 * labels, and both paintSoftKeys and handleKey skip a label that is the blank array.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class SoftKeys
{
	private static Sprite leftKey;
	private static Sprite rightKey;
	/**
	 * Each layout holds x, y, width and height, filled in by init.
	 */
	private static int[] leftLayout;
	private static int[] rightLayout;
	
	/**
	 * Holds the events collected before the last update; keyState holds the keys that are down
	 * now.
	 */
	public static int lastKeyState;
	public static int keyState;
	private static int pendingKeys;
	
	public static int leftKeyCode;
	public static int rightKeyCode;
	public static int menuKeyCode;
	public static boolean softkeyReversed;
	
	private static Command leftCommand;
	private static Command rightCommand;

	private static char[] leftLabel;
	private static char[] rightLabel;
	public static char[] leftAltLabel;
	public static char[] rightAltLabel;
	public static char[] okLabel;
	private static char[] gpsLabel;
	private static char[] huntLabel;
	
	/**
	 * Read from application properties in init; the left offset moves the left key rightward and
	 * the right offset moves the right key leftward.
	 */
	public static int leftKeyOffset = 0;
	public static int rightKeyOffset = 0;
	
	/**
	 * applyCommand tells the two commands apart only by these priorities, which init swaps when
	 * the soft keys are reversed.
	 */
	private static int leftPriority;
	private static int rightPriority;
	private static boolean remapEnabled = true;

	/**
	 * Flat pairs of source and target codes; for example {50, 53} turns key 50 into 53 before
	 * masking, and a later pair can remap an earlier result.
	 */
	public static int[] keyRemap = null;
	
	/**
	 * Compared by reference, so only this very array counts as no label; a separate {' '} array
	 * would still be drawn.
	 */
	private static final char[] blankLabel = {' '};

	/**
	 * Stays 0 until updateLabels runs, so paintSoftKeys draws nothing before that.
	 */
	public static int labelHeight = 0;

	/**
	 * When true, releasing any key clears every held bit, not just that key's mask.
	 */
	public static boolean clearOnRelease = false;

	public static int getRightX()
	{
		return rightLayout[0];
	}


	public static int getLeftX()
	{
		return leftLayout[0];
	}


	public static int getLeftWidth()
	{
		return leftLayout[2];
	}

	
	public static void init(boolean reversed)
	{
		Platform.initImages();
		
		Platform.loadImage(12, 0);

		// Integer.parseInt throws NumberFormatException if a property is not a number.
		SoftKeys.leftKeyOffset = Integer.parseInt( GameLoop.getProperty("Glu-Left-Key-Offset", "0") );
		SoftKeys.rightKeyOffset = Integer.parseInt( GameLoop.getProperty("Glu-Right-Key-Offset", "0") );
		
		// init sprites
		leftKey = new Sprite( 12, 0 );
		leftKey.selectSequence( 1 );
		rightKey = new Sprite( 12, 0 );
		rightKey.selectSequence( 0 );
		softkeyReversed = reversed;
		
		if (softkeyReversed)
		{
			leftPriority = Command.BACK;
			rightPriority = Command.SCREEN;
		}
		else
		{
			leftPriority = Command.SCREEN;
			rightPriority = Command.BACK;
		}

		// The right key is measured last, so Sprite.bounds ends up holding its size.
		leftKey.measure();
		rightKey.measure();

		// set layouts
		leftLayout = new int[4];
		rightLayout = new int[4];

		// Both layouts take their size from the shared bounds that measure just filled, so
		// the order of these calls matters.
		leftLayout[2] = Sprite.bounds[4];
		leftLayout[3] = Sprite.bounds[5];

		rightLayout[2] = Sprite.bounds[4];
		rightLayout[3] = Sprite.bounds[5];

		leftLayout[0] = 0;
		// Places each key flush with the bottom corners; on a 240-wide screen, a 30-wide sprite
		// gives the right key x = 210.
		leftLayout[1] = GameLoop.screenHeight - leftLayout[3];
		rightLayout[0] = GameLoop.screenWidth - rightLayout[2];
		rightLayout[1] = GameLoop.screenHeight - rightLayout[3];
		
		// move rects if need be
		if (softkeyReversed)
		{
			rightKey.setShift(leftLayout[0] + leftKeyOffset, leftLayout[1]);
			leftKey.setShift(rightLayout[0] - rightKeyOffset, rightLayout[1]);
		} else {
			leftKey.setShift(leftLayout[0] + leftKeyOffset, leftLayout[1]);
			rightKey.setShift(rightLayout[0] - rightKeyOffset, rightLayout[1]);
		}

		// get labels
		okLabel = "OK".toCharArray();
		gpsLabel = "GPS".toCharArray();
		huntLabel = "Hunt".toCharArray();
		
		// init commands
		leftCommand = new Command("+", Command.SCREEN, leftPriority);
		rightCommand = new Command("-", Command.SCREEN, rightPriority);
	}
	
	
	public static void update(int elapsed)
	{
		if(leftKey != null)
		{
			leftKey.advance(elapsed);
		}
		
		if(rightKey != null)
		{
			rightKey.advance(elapsed);
		}
		
		// An event queued during a frame is seen by wasKeyPressed for exactly one frame after this
		// swap.
		lastKeyState = pendingKeys;
		pendingKeys = 0;
	}
	
	
	public static boolean handleKey(int key, boolean pressed)
	{
		if(remapEnabled && keyRemap != null)
		{
			for(int i = 0; i < keyRemap.length; i += 2)
			{
				if(keyRemap[i]==key) key = keyRemap[i+1];
			}
		}
		
		int keyMask = keyToMask(key);
		
		if(pressed)
		{
			int softKey = 0;
			boolean handled = false;
			int leftSide = 1;
			int rightSide = -1;
			
			// 1 selects the left command, -1 the right one; reversed softkeys swap them
			if(softkeyReversed)
			{
				leftSide = -1;
				rightSide = 1;
			}

			// Negative key codes also match, so both signs of a soft-key code are accepted.
			if ((key == leftKeyCode) || (key == -leftKeyCode))
			{
				softKey = leftSide;
				handled = true;
			}
			else if((key == rightKeyCode) || (key == -rightKeyCode))
			{
				softKey = rightSide;
				handled = true;
			}

			if(handled)
			{
				Command cmd = leftCommand;
				char[] label = leftLabel;
				if(softKey==-1)
				{
					cmd = rightCommand;
					label = rightLabel;
				}

				// A blank side fires no command, but the key is still consumed.
				if(label != blankLabel)
				{
					applyCommand(cmd);
				}
				return true;
			}
			else
			{
				// The menu key queues the same events as the right command, but only while a right
				// label is shown.
				if(key == menuKeyCode && rightLabel != blankLabel)
				{
					queueKeys(0xa00000);
					return true;
				}
				
				// these masks are not kept as held
				if(!(keyMask == 0x400000 || keyMask == 0x200000))
				{
					keyState |= keyMask;
				}
				
				// queue event
				queueKeys(keyMask);
			}
		}
		else
		{
			// clear state
			clearKeyState(keyMask);
		}
		
		// Returns false only for keys with no mask, on press or release.
		if(keyMask != 0x2000000) return true;
		
		return false;
	}
	
	
	/**
	 * Number keys are checked before game actions, and several include a direction bit: NUM2 gives
	 * 0x40100, which contains UP's 0x100, and NUM5 gives 0x1008010, which contains FIRE's
	 * 0x1000010.
	 */
	private static int keyToMask(int key)
	{
		int keyMask;
		
		if(Canvas.KEY_NUM0 == key)
			return 0x100000;
		else if(Canvas.KEY_NUM1 == key)
			return 0x80000;
		else if(Canvas.KEY_NUM2 == key)
			return 0x40100;
		else if(Canvas.KEY_NUM3 == key)
			return 0x20000;
		else if(Canvas.KEY_NUM4 == key)
			return 0x10040;
		else if(Canvas.KEY_NUM5 == key)
			return 0x1008010;
		else if(Canvas.KEY_NUM6 == key)
			return 0x4020;
		else if(Canvas.KEY_NUM7 == key)
			return 0x2000;
		else if(Canvas.KEY_NUM8 == key)
			return 0x1080;
		else if(Canvas.KEY_NUM9 == key)
			return 0x800;
		else if(Canvas.KEY_POUND == key)
			return 0x400;
		else if(Canvas.KEY_STAR == key)
			return 0x200;
		
		try
		{
			// getGameAction throws for an invalid key code; the resulting 0 matches no case and
			// falls to the default mask 0x2000000.
			keyMask = GameLoop.canvas.getGameAction(key);
		}
		catch(Exception ex)
		{
			keyMask = 0;
		}

		switch (keyMask)
		{
			case Canvas.UP:
				return 0x100;
			case Canvas.LEFT:
				return 0x40;
			case Canvas.RIGHT:
				return 0x20;
			case Canvas.DOWN:
				return 0x80;
			case Canvas.FIRE:
				return 0x1000010;
			case Canvas.GAME_A:
				return 0x8;
			case Canvas.GAME_B:
				return 0x4;
			case Canvas.GAME_C:
				return 0x2;
			case Canvas.GAME_D:
				return 0x1;
			default:
				return 0x2000000;
		}
	}
	
	public static boolean isKeyHeld(int mask)
	{
		// True when any bit of the mask is held, so isKeyHeld(0x100) holds for both UP and NUM2.
		if((keyState & mask) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean wasKeyPressed(int mask)
	{
		if((lastKeyState & mask) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	private static void queueKeys(int value)
	{
		SoftKeys.pendingKeys |= value;
	}
	
	
	public static void clearKeyState(int mask)
	{
		if(!clearOnRelease) keyState &= ~mask;
		else keyState = 0x0;
	}
	
	
	public static void applyCommand(Command cmd)
	{
		// A command whose priority matches neither side queues nothing.
		if(cmd == null) return;
		
		int priority;
		
		// do commands
		if((priority = cmd.getPriority()) == leftPriority)
		{
			queueKeys(0x1400000);
		}
		else if(priority == rightPriority)
		{
			queueKeys(0xa00000);
		}
	}
	
	
	public static void updateLabels(int keys)
	{
		// Only one of the bits 1, 4, 16 or 32 alone selects a label; for example keys = 5 masks to
		// 5 and gives the blank label.
		switch(keys & 53)
		{
		case 1:
			leftLabel = okLabel;
		break;
		case 4:
			leftLabel = leftAltLabel;
		break;
		case 16:
			leftLabel = gpsLabel;
		break;
		case 32:
			leftLabel = huntLabel;
		break;
		default:
			leftLabel = blankLabel;
		}
		
		// Bit 2 or bit 8 alone shows the right label; both bits together (10) give the blank
		// label.
		switch (keys & 10)
		{
			case 2:
			case 8:
				rightLabel = rightAltLabel;
				break;
			default:
				rightLabel = blankLabel;
				break;
		}
		
		labelHeight = rightLayout[3];
	}
	
	public static void paintSoftKeys()
	{
		// do soft keys
		if(labelHeight > 0)
		{
			Platform.resetClip();
			
			// When rightKey exists, the sprites are drawn; otherwise each label is drawn as white
			// text on a black box.
			if(rightKey!=null) // is a real softkey?
			{
				if(leftLabel != blankLabel) leftKey.draw();
				if(rightLabel != blankLabel) rightKey.draw();
			}
			else
			{
				char[] label = (softkeyReversed ? rightLabel : leftLabel);
				// The box is 2 pixels wider than the text it backs.
				int labelAdvance = Fonts.body.charsWidth(label)+2;

				if(label != blankLabel)
				{
					Platform.setColor(0);
					Platform.fillRect(0, GameLoop.screenHeight - labelHeight, labelAdvance, labelHeight);
					Platform.setColor(0xffffff);
					Fonts.body.drawChars(label, leftKeyOffset,
							 GameLoop.screenHeight - labelHeight, Graphics.TOP | Graphics.LEFT);
				}

				label = (softkeyReversed ? leftLabel : rightLabel);
				labelAdvance = Fonts.body.charsWidth(label)+2;

				if(label != blankLabel)
				{
					Platform.setColor(0);
					Platform.fillRect(GameLoop.screenWidth - labelAdvance,
							GameLoop.screenHeight - labelHeight,
							GameLoop.screenWidth, labelHeight);
					
					Platform.setColor(0xffffff);
					// With the RIGHT anchor, the text ends rightKeyOffset pixels in from the right
					// edge.
					Fonts.body.drawChars(label, GameLoop.screenWidth - rightKeyOffset,
							GameLoop.screenHeight - labelHeight, Graphics.TOP | Graphics.RIGHT);
				}
			}
		}

	}
	
}
