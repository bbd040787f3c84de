/**
 * Wraps one sprite of a sheet and forwards each call to it.
 */
public final class KeyPad {
	private Sprite sprite = new Sprite();

	private static final int[][] sheets = new int[][]{{13,0},{14,0},{15,0},{17,0},{18,0},{19,0}};

	KeyPad()
	{
	}


	/**
	 * The index must be below 6, the length of sheets; each row holds the two arguments for
	 * loading and then setting the image.
	 */
	public final void setSheet(int i) {
		Platform.loadImage(sheets[i][0], sheets[i][1]);
		this.sprite.setSheet(sheets[i][0], sheets[i][1]);
	}

	public final void playSequence(int i) {
		// Negative values are clamped to 0 before use.
		if (i < 0) i = 0;
		this.sprite.playSequence(i);
	}

	public final void advance(int i) {
		this.sprite.advance(i);
	}

	public final void shiftDown() {
		this.sprite.setShift(0, 25);
	}

	public final void draw() {
		this.sprite.draw();
	}

	/** Fills Sprite.bounds with the sprite's box at its shift. */
	public final void measure() {
		this.sprite.measure();
	}
}
