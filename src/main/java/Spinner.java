/**
 * Displays and animates one widget whose sprites, counts, timings and text all come from a row of
 * typeTable chosen by setType. The constructor reserves and builds the main sprite. setType must
 * be called before draw, update or trigger, because it creates the bottom sprite and caches the
 * boxes those methods use. Each frame, update eases a black-bar offset, moves the bottom sprite up
 * or down, turns an angle that feeds getPosX and getPosY, and drains count after trigger has
 * filled it. The box, centre and bottom position fields are static, so every instance shares the
 * latest layout. release frees both sprite slots.
 */
public final class Spinner
{
    /**
     * Time in milliseconds of the fill, or of the last drain step, used to pace the drain in
     * update.
     */
    private long timestamp;

    private int posX;
    private int posY;
    /**
     * Angle in degrees, advanced by angleStep in each update and wrapped back into range.
     */
    private int angle;
    private int angleStep;
    private boolean active;
    /**
     * Goes up once per trigger call until it reaches the type's maximum, then drains back to zero
     * in update.
     */
    private int count;
    private boolean triggered;
    /**
     * Static per-type settings, one row per type; setType expects a row index from 0 to 5.
     */
    private static int typeTable[][];
    /**
     * While set, update adds 20 to bottomY each frame until it passes the screen height; lower
     * instead sets falling.
     */
    private boolean rising;
    /**
     * While set, update takes 20 from bottomY each frame until the sprite reaches its resting
     * place at the screen bottom.
     */
    private boolean falling;

    private Sprite mainSprite;
    private Sprite bottomSprite;
    /**
     * Half of the constructor's arguments; for example new Spinner(240, 320) gives 120 and 160.
     */
    private static int centerX;
    private static int centerY;
    /**
     * Screen box of the main sprite as measured by setType; draw covers everything outside it.
     */
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    /**
     * Bottom sprite position; its resting Y is the screen height minus bottomHeight.
     */
    private static int bottomX;
    private static int bottomY;
    private int bottomHeight;
    private int type;
    /**
     * Loaded only for types whose plain-background flag is 0.
     */
    private Platform tileImage;
    /**
     * Height of the black bars that draw puts at the top and bottom of the tiled background;
     * update moves it 5 pixels at a time towards boxY.
     */
    private int slideOffset;

    /**
     * Drain interval, equal to the recharge total divided by the max count. Type 0 gives 2000 / 4
     * = 500 ms; type 3 gives 2000 / 6 = 333 with integer division.
     */
    private int delayMillis;
    /**
     * Box of main sequence 6, which draw tiles around for types whose plain-background flag is 0.
     */
    private int altX;
    private int altY;
    private int altWidth;
    private int altHeight;
    
    static {
        // Per type: main frame, bottom frame, max count, range, ?, strength, duration, cost,
        // capacity, recharge total, label id, hint id, plain-background flag
        Spinner.typeTable = new int[][] {
            {
                0,
                0,
                Integer.parseInt("4"),
                Integer.parseInt("480"),
                Integer.parseInt("70"),
                Integer.parseInt("3"),
                Integer.parseInt("0"),
                Integer.parseInt("0"),
                Integer.parseInt("2000"),
                Integer.parseInt("2000"),
                570360272,
                570360447,
                1
            },
            {
                1,
                1,
                Integer.parseInt("1"),
                Integer.parseInt("550"),
                Integer.parseInt("70"),
                Integer.parseInt("5"),
                Integer.parseInt("20"),
                Integer.parseInt("1000"),
                Integer.parseInt("3000"),
                Integer.parseInt("3000"),
                570360169,
                570360197,
                1
            },
            {
                2,
                2,
                Integer.parseInt("2"),
                Integer.parseInt("460"),
                Integer.parseInt("80"),
                Integer.parseInt("4"),
                Integer.parseInt("15"),
                Integer.parseInt("10000"),
                Integer.parseInt("400"),
                Integer.parseInt("3200"),
                570360294,
                570360178,
                1
            },
            {
                3,
                3,
                Integer.parseInt("6"),
                Integer.parseInt("220"),
                Integer.parseInt("80"),
                Integer.parseInt("6"),
                Integer.parseInt("25"),
                Integer.parseInt("0"),
                Integer.parseInt("750"),
                Integer.parseInt("2000"),
                570360325,
                570360132,
                0
            },
            {
                5,
                4,
                Integer.parseInt("1"),
                Integer.parseInt("240"),
                Integer.parseInt("10"),
                Integer.parseInt("3"),
                Integer.parseInt("30"),
                Integer.parseInt("4000"),
                Integer.parseInt("2000"),
                Integer.parseInt("2000"),
                570360261,
                570360251,
                0
            },
            {
                4,
                5,
                Integer.parseInt("1"),
                Integer.parseInt("320"),
                Integer.parseInt("20"),
                Integer.parseInt("3"),
                Integer.parseInt("25"),
                Integer.parseInt("20000"),
                Integer.parseInt("2500"),
                Integer.parseInt("2500"),
                570360237,
                570360143,
                1
            }
        };
    }
    
    /**
     * The sprite slot is reserved before the Sprite is built from it.
     */
    Spinner(final int centerX, final int centerY) {
        this.slideOffset = 0;
        this.timestamp = 0L;
        this.count = 0;
        this.triggered = false;
        Platform.reserveSprite(7, 0);
        this.mainSprite = new Sprite(7, 0);
        Spinner.centerX = centerX / 2;
        Spinner.centerY = centerY / 2;
    }
    
    /**
     * Resets the trigger state and count, lays out both sprites for the given row of typeTable,
     * and caches their screen boxes; type must be a valid row index from 0 to 5.
     */
    public final void setType(final int type) {
        this.triggered = false;
        this.mainSprite.selectSequence(Spinner.typeTable[type][0]);
        Platform.reserveSprite(8, 0);
        if (this.bottomSprite == null) {
            this.bottomSprite = new Sprite(8, 0);
        }
        this.bottomSprite.selectSequence(Spinner.typeTable[type][1]);
        this.bottomSprite.measure();
        // The position read here is replaced just below; only the measured height is kept.
        Spinner.bottomX = Sprite.bounds[0];
        Spinner.bottomY = Sprite.bounds[1];
        this.bottomHeight = Sprite.bounds[5];
        Spinner.bottomX = GameLoop.screenWidth / 2;
        // Rests the bottom sprite flush with the screen bottom; for example a 320 screen and a
        // 40-pixel sprite give 280.
        Spinner.bottomY = GameLoop.screenHeight - this.bottomHeight;
        this.bottomSprite.setShift(Spinner.bottomX, Spinner.bottomY);
        this.count = 0;
        this.type = type;
        // The main sprite has to be positioned and refreshed before its bounds are read, because
        // Sprite.bounds holds whatever the last measure left there.
        this.mainSprite.setShift(Spinner.centerX, Spinner.centerY);
        this.mainSprite.measure();
        Spinner.boxX = Sprite.bounds[0];
        Spinner.boxY = Sprite.bounds[1];
        Spinner.boxWidth = Sprite.bounds[4];
        Spinner.boxHeight = Sprite.bounds[5];
        // Sequence 6 is measured only to get the alt box; the type's own sequence is then selected
        // again.
        if (!this.isTiled()) {
            this.tileImage = Platform.load(33554769);
            this.mainSprite.selectSequence(6);
            this.mainSprite.measure();
            this.altX = Sprite.bounds[0];
            this.altY = Sprite.bounds[1];
            this.altWidth = Sprite.bounds[4];
            this.altHeight = Sprite.bounds[5];
            this.mainSprite.selectSequence(Spinner.typeTable[type][0]);
        }
        this.delayMillis = Spinner.typeTable[this.type][9] / Spinner.typeTable[this.type][2];
        this.angleStep = 10;
    }
    
    public static String getLabelAt(final int type) {
        return Platform.getString(Spinner.typeTable[type][10]);
    }
    
    public static String getHintAt(final int type) {
        return Platform.getString(Spinner.typeTable[type][11]);
    }
    
    public static int getCostAt(final int type) {
        return Spinner.typeTable[type][7];
    }
    
    public static int getRangeAt(final int type) {
        return Spinner.typeTable[type][3];
    }
    
    public static int getStrengthAt(final int type) {
        return Spinner.typeTable[type][5];
    }
    
    // Fills the rectangle with copies of the tile image, clipping the last row and column
    private void drawTiled(final int x, final int y, final int width, final int height) {
        // Counts are rounded up so that partial tiles fill the remainder. For example, a width of
        // 50 with 16-pixel tiles gives 3 whole columns plus one, and the last column is 16 - (64 -
        // 50) = 2 pixels wide. A zero width or height draws nothing.
        final int wholeColumns = width / this.tileImage.width();
        final int wholeRows = height / this.tileImage.height();
        int columns;
        if (width % this.tileImage.width() > 0) {
            columns = wholeColumns + 1;
        }
        else {
            columns = wholeColumns;
        }
        int rows;
        if (height % this.tileImage.height() > 0) {
            rows = wholeRows + 1;
        }
        else {
            rows = wholeRows;
        }
        int offsetX = 0;
        int offsetY = 0;
        // Draws column by column, top to bottom, with offsetX and offsetY running from the
        // origin.
        for (int i = 0; i < columns; ++i) {
            int tileWidth;
            if (i == columns - 1) {
                tileWidth = this.tileImage.width() - (this.tileImage.width() * (i + 1) - width);
            }
            else {
                tileWidth = this.tileImage.width();
            }
            for (int j = 0; j < rows; ++j) {
                int tileHeight;
                if (j == rows - 1) {
                    tileHeight = this.tileImage.height() - (this.tileImage.height() * (j + 1) - height);
                }
                else {
                    tileHeight = this.tileImage.height();
                }
                this.tileImage.drawRegion(tileWidth, tileHeight, x + offsetX, y + offsetY);
                offsetY += tileHeight;
            }
            offsetX += tileWidth;
            offsetY = 0;
        }
    }
    
    public final void activate() {
        this.active = true;
        this.slideOffset = 0;
    }
    
    public final void deactivate() {
        this.active = false;
    }
    
    /**
     * width and height are the size of the area to cover. While active, everything outside the
     * main sprite's box is covered; while inactive, only the bottom sprite is painted.
     */
    public final void draw(final int width, final int height) {
        if (this.active) {
            // Four black rectangles cover the areas left of, above, right of and below the main
            // box.
            if (this.isTiled()) {
                Platform.setColor(0);
                Platform.fillRect(0, 0, Spinner.boxX, height);
                Platform.fillRect(Spinner.boxX, 0, Spinner.boxWidth, Spinner.boxY);
                Platform.fillRect(Spinner.boxX + Spinner.boxWidth, 0, width - (Spinner.boxX + Spinner.boxWidth), height);
                Platform.fillRect(Spinner.boxX, Spinner.boxY + Spinner.boxHeight, Spinner.boxWidth, height - (Spinner.boxY + Spinner.boxHeight));
            }
            else {
                // Tiles the four areas around the alt box, then lays black bars slideOffset pixels
                // high across the top and bottom.
                this.drawTiled(0, 0, this.altX, height);
                this.drawTiled(this.altX, 0, this.altWidth, this.altY);
                this.drawTiled(this.altX + this.altWidth, 0, width - (this.altX + this.altWidth), height);
                this.drawTiled(this.altX, this.altY + this.altHeight, this.altWidth, height - (this.altY + this.altHeight));
                Platform.setColor(0);
                Platform.fillRect(0, 0, width, this.slideOffset);
                Platform.fillRect(0, height - this.slideOffset, width, this.slideOffset);
                this.mainSprite.selectSequence(Spinner.typeTable[this.type][0]);
            }
            this.mainSprite.draw();
        }
        else {
            this.bottomSprite.draw();
        }
    }
    
    public static int getBoxHeight() {
        return Spinner.boxHeight;
    }
    
    public static int getBoxY() {
        return Spinner.boxY;
    }
    
    public static int getCenterX() {
        return Spinner.centerX;
    }
    
    public static int getCenterY() {
        return Spinner.centerY;
    }
    
    public final int getStrength() {
        return Spinner.typeTable[this.type][5];
    }
    
    public final int getRange() {
        return Spinner.typeTable[this.type][3];
    }
    
    /**
     * Frees slots 8 and 7 and drops both sprites, so draw and update cannot be used afterwards.
     */
    public final void release() {
        this.mainSprite = null;
        this.bottomSprite = null;
        Platform.freeSprite(8, 0);
        Platform.freeSprite(7, 0);
    }
    
    private int getMaxCount() {
        return Spinner.typeTable[this.type][2];
    }
    
    /**
     * Calls made while the widget is filled are ignored. The call that brings count to the maximum
     * (the fourth for type 0) sets triggered, starts the drain clock, plays a completion sound for
     * the type's group and shows tip 12. Every counted call, including that one, also plays the
     * group's per-press sound.
     */
    public final void trigger() {
        if (this.triggered) {
            return;
        }
        ++this.count;
        if (this.count == this.getMaxCount()) {
            this.triggered = true;
            this.timestamp = System.currentTimeMillis();
            if (this.type == 0 || this.type == 2 || this.type == 1) {
                Platform.playSound(184550054);
            }
            else if (this.type == 4 || this.type == 5) {
                Platform.playSound(184549788);
            }
            else if (this.type == 3) {
                Platform.playSound(184549868);
            }
            HuntGame.showTip(12);
        }
        if (this.type == 0 || this.type == 2 || this.type == 1) {
            Platform.playSound(184549756);
        }
        else if (this.type == 4 || this.type == 5) {
            Platform.playSound(184549786);
        }
        else if (this.type == 3) {
            Platform.playSound(184549702);
        }
    }
    
    /**
     * Column 12 of typeTable is the plain-background flag. When it is 1, draw uses solid black
     * fill instead of the tile image.
     */
    public final boolean isTiled() {
        if (Spinner.typeTable[this.type][12] == 1) {
            return true;
        }
        return false;
    }
    
    public final void update() {
        // Snaps when within 5 pixels, so the offset settles exactly. For example, an offset of 40
        // with boxY 42 becomes 42 and then stays.
        if (Math.abs(this.slideOffset - Spinner.boxY) < 5) {
            this.slideOffset = Spinner.boxY;
        }
        if (this.slideOffset < Spinner.boxY) {
            this.slideOffset += 5;
        }
        else if (this.slideOffset > Spinner.boxY) {
            this.slideOffset -= 5;
        }
        if (this.rising) {
            Spinner.bottomY += 20;
            this.bottomSprite.setShift(Spinner.bottomX, Spinner.bottomY);
            if (Spinner.bottomY > GameLoop.screenHeight) {
                this.rising = false;
            }
        }
        if (this.falling) {
            Spinner.bottomY -= 20;
            if (Spinner.bottomY < GameLoop.screenHeight - this.bottomHeight) {
                Spinner.bottomY = GameLoop.screenHeight - this.bottomHeight;
                this.falling = false;
            }
            this.bottomSprite.setShift(Spinner.bottomX, Spinner.bottomY);
        }
        Platform.setFrameState(0, 1);
        this.angle += this.angleStep;
        // With the default step of 10 the angle goes 350, 360, 370 and is then reset to 10; a
        // negative step wraps below 0 back to 360.
        if (this.angle < 0) {
            this.angle = 360;
        }
        else if (this.angle > 360) {
            this.angle = 10;
        }
        // Position on a circle of radius 3 in fixed point; getPosX and getPosY convert back to
        // integers.
        this.posX = Platform.fixedMul(Platform.toFixed(3), Platform.cosFixed(this.angle));
        this.posY = Platform.fixedMul(Platform.toFixed(3), Platform.sinFixed(this.angle));
        // Once triggered, the count drains by one every delayMillis until it reaches zero
        if (this.triggered && System.currentTimeMillis() - this.timestamp > this.delayMillis) {
            --this.count;
            this.timestamp = System.currentTimeMillis();
            if (this.count == 0) {
                this.triggered = false;
            }
        }
    }
    
    public final void raise() {
        this.rising = true;
    }
    
    public final boolean isFinishedRising() {
        if (!this.rising) {
            return true;
        }
        return false;
    }
    
    public final boolean isFinishedFalling() {
        if (!this.falling) {
            return true;
        }
        return false;
    }
    
    public final void lower() {
        Spinner.bottomY = GameLoop.screenHeight;
        this.falling = true;
    }
    
    public final int getCapacity() {
        return Spinner.typeTable[this.type][8];
    }
    
    public final int getDuration() {
        return Spinner.typeTable[this.type][6];
    }
    
    public final int getType() {
        return this.type;
    }
    
    public final void setAngleStep(final int angleStep) {
        this.angleStep = angleStep;
    }
    
    /**
     * For type 0 after one press this gives 3. While the count drains after a fill, the value
     * climbs back towards the maximum.
     */
    public final int getRemaining() {
        return this.getMaxCount() - this.count;
    }
    
    public final boolean isTriggered() {
        return this.triggered;
    }
    
    public final int getPosX() {
        return Platform.fromFixed(this.posX);
    }
    
    public final int getPosY() {
        return Platform.fromFixed(this.posY);
    }
    
    public static int getDurationAt(final int type) {
        return Spinner.typeTable[type][6];
    }
    

}
