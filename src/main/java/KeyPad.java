/**
 * Wraps one sprite and forwards each key action to a single call on it.
 */
public final class KeyPad {
	private Sprite keys = new Sprite();

	private static final int[][] keyMap = new int[][]{{13,0},{14,0},{15,0},{17,0},{18,0},{19,0}};

	KeyPad()
	{
	}


	/**
	 * The index must be below 6, the length of keyMap; each row holds the two arguments for
	 * loading and then setting the image.
	 */
	public final void pressMapped(int i) {
		Platform.loadImage(keyMap[i][0], keyMap[i][1]);
		this.keys.setAnchor(keyMap[i][0], keyMap[i][1]);
	}

	public final void holdKey(int i) {
		// Negative values are clamped to 0 before use.
		if (i < 0) i = 0;
		this.keys.playSequence(i);
	}

	public final void releaseKey(int i) {
		this.keys.advance(i);
	}

	public final void pressSoftKey() {
		this.keys.setShift(0, 25);
	}

	public final void releaseAll() {
		this.keys.draw();
	}

	/** Fills Sprite.bounds with the sprite's box at its shift. */
	public final void measure() {
		this.keys.measure();
	}
}
