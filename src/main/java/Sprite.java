/**
 * Plays one frame sequence of a sprite sheet from the Platform tables. Each step has a duration,
 * position runs between 0 and their sum in the current direction, and advance moves stepIndex
 * across step boundaries, looping or stopping at the end. applyMode walks the parts of the current
 * step's frame for each use (drawing, hit-testing, measuring or finding a part) and applies flip,
 * swap, scale and shift to each. Hit-test, search and bounds results go through static buffers
 * shared by all instances, so a result must be read before the next query on any sprite.
 */
public final class Sprite {

    /**
     * Row index into every Platform sequence and frame table used here.
     */
    int sheet;
    int variant;

    private int sequenceIndex;

    /**
     * Bit 2 mirrors x, bit 1 mirrors y and bit 4 swaps the axes, applied in that order in
     * applyMode.
     */
    private int transform;

    private int shiftX;
    private int shiftY;

    /**
     * When set, hit-tests skip parts that Platform does not report as visible.
     */
    boolean visibleOnly;

    private int[] steps;
    private boolean looping;
    /**
     * +1 or -1; position counts up or down accordingly.
     */
    private int direction;
    /**
     * position lies between previousTarget and target, the start and end boundaries of the current
     * step in the direction of play.
     */
    private int position;
    private int previousTarget;
    private int target;
    private int stepCount;
    private int stepIndex;
    private int totalLength;

    /**
     * queryBuffer holds x, y, width, height, type filter and the resulting id; searchBuffer uses
     * the same slots for mode 3; bounds receives minX, minY, maxX, maxY, width and height from
     * measure.
     */
    private static int[] queryBuffer = new int[6];
    private static int[] searchBuffer = new int[6];
    public static int[] bounds = new int[6];
    private static short[][] scratchVertex = new short[1][3];

    private int scalePercent;
    private boolean scaled;

    public Sprite() {
        this(0, 0);
    }

    /**
     * sequenceIndex -1 marks that no sequence is set; until one is, draw and measure do nothing,
     * advance returns false and findAt returns -1.
     */
    public Sprite(int sheet, int variant) {
        setSheet(sheet, variant);
        scalePercent = 100;
        scaled = false;
        sequenceIndex = -1;
    }

    public final void setSheet(int sheet, int variant) {
        this.sheet = sheet;
        this.variant = variant;
    }

    public final void setShift(int x, int y) {
        shiftX = x;
        shiftY = y;
    }

    /**
     * Keeps the current looping flag and transform, whereas playSequence forces looping.
     */
    public final void selectSequence(int seq) {
        setSequence(seq, looping, transform);
    }

    public final void playSequence(int seq) {
        setSequence(seq, true, transform);
    }

    /**
     * Restarts forward from step 0 and sums the step durations into totalLength.
     */
    public final void setSequence(int sequence, boolean looping, int transform) {
        sequenceIndex = sequence;
        steps = Platform.sequenceSteps[sheet][sequenceIndex];

        stepCount = steps.length;
        totalLength = 0;
        for (int i = 0; i < stepCount; i++) {
            totalLength += steps[i];
        }

        this.looping = looping;
        start(1);
        this.transform = transform;
    }

    /**
     * Returns true only on the call that brings a non-looping sequence to its end, while a looping
     * one wraps position by totalLength. Example with steps {3, 5, 2} forward from 0: advance(4)
     * lands in step 1 (3 to 8); advance(7) then reaches 11, passes step 2's end at 10 and, when
     * looping, carries on at 1 in step 0.
     */
    public final boolean advance(int amount) {
        if (sequenceIndex == -1) {
            return false;
        }

        if (!isAtEnd() && amount != 0) {
            position += direction * amount;

            // A loop rather than a single test, so one call may cross several short steps.
            while ((direction > 0 && position >= target) || (direction < 0 && position <= target)) {
                if (stepIndex == (direction > 0 ? stepCount - 1 : 0)) {
                    if (looping) {
                        position -= direction * totalLength;
                        resetStep(direction);
                    } else {
                        // Clamping to the end makes isAtEnd hold from then on.
                        position = (direction > 0) ? totalLength : 0;
                        return true;
                    }
                } else {
                    stepIndex += direction;
                    previousTarget = target;
                    target += direction * steps[stepIndex];
                }
            }
        }
        return false;
    }

    public final void draw() {
        if (sequenceIndex == -1) {
            return;
        }
        applyMode(0);
    }

    /**
     * The offset is added only for this draw and removed again, so the stored shift is kept.
     */
    public final void drawAt(int x, int y) {
        if (sequenceIndex == -1) {
            return;
        }
        shiftX += x;
        shiftY += y;

        draw();

        shiftX -= x;
        shiftY -= y;
    }

    public final void measure() {
        if (sequenceIndex == -1) {
            return;
        }

        // Extremes start inverted so that the first part sets them.
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MAX_VALUE;
        bounds[2] = Integer.MIN_VALUE;
        bounds[3] = Integer.MIN_VALUE;

        applyMode(2);

        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
    }

    public final int findAt(int x, int y) {
        return findAtFiltered(x, y, -1);
    }

    /**
     * Tests a 1-by-1 rectangle at (x, y), where filter -1 accepts any part type. Each hit
     * overwrites the result, so the lowest-index part wins, which is the one drawn last and on
     * top; -1 means no hit.
     */
    public final int findAtFiltered(int x, int y, int filter) {
        if (sequenceIndex == -1) {
            return -1;
        }

        queryBuffer[0] = x;
        queryBuffer[1] = y;
        queryBuffer[2] = 1;
        queryBuffer[3] = 1;
        queryBuffer[4] = filter;
        queryBuffer[5] = -1;

        applyMode(1);

        return queryBuffer[5];
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final void restart() {
        start(direction);
    }

    /**
     * Turns around and jumps to the start in the new direction, e.g. the end of the sequence if it
     * was playing forward.
     */
    public final void reverse() {
        flipDirection();
        start(direction);
    }

    public final void flipDirection() {
        // Swapping the boundaries keeps position between them after the turn.
        int temp = previousTarget;
        previousTarget = target;
        target = temp;
        direction = -direction;
    }

    /**
     * Sums the durations of the steps before index in the current direction and advances by that
     * sum. Example with steps {3, 5, 2}: forward, seekTo(2) advances 8 into step 2; backward,
     * seekTo(0) sums steps 2 and 1 to 7 and moves from 10 down to 3, at step 0.
     */
    public final void seekTo(int index) {
        start(direction);
        int sum = 0;
        int first = (direction > 0) ? 0 : stepCount - 1;
        for (int j = 0; j < direction * (index - first); j++) {
            sum += steps[direction * (j - first)];
        }
        advance(sum);
    }

    public final boolean isAtEnd() {
        // A looping sequence never counts as ended.
        if (!looping && stepIndex == (direction > 0 ? stepCount - 1 : 0) && position == target) {
            return true;
        }
        return false;
    }

    public final int getStepCount() {
        return stepCount;
    }

    /**
     * Platform may map the requested scale, and -1 means no mapping, so the value is used as
     * given; at 100, applyMode skips the scale arithmetic.
     */
    public final void setScale(int scale) {
        scalePercent = Platform.lookupScale(sheet, variant, scale);
        if (scalePercent == -1) {
            scalePercent = scale;
        }
        scaled = (scalePercent != 100);
    }

    // Mode 0 draws, 1 hit-tests against queryBuffer, 3 finds the first matching part, anything else grows bounds.
    private void applyMode(int mode) {
        // Tables are indexed by sheet as in setSequence(). Parts are visited from the last index
        // down, so in mode 0 lower indices end up drawn over higher ones.
        short frameId = Platform.sequenceFrames[sheet][sequenceIndex][stepIndex];

        for (int pass = 0; pass >= 0; pass--) {
            for (int part = Platform.framePartCounts[sheet][frameId] - 1; part >= 0; part--) {
                short shape = Platform.framePartIds[sheet][frameId][part];

                scratchVertex[0][0] = shape;
                scratchVertex[0][1] = 0;
                scratchVertex[0][2] = 0;

                short[][] verts = scratchVertex;

                for (int vi = 0; vi < verts.length; vi++) {
                    short id = verts[vi][0];

                    // offset packs x in the high half and y in the low half
                    int offset = Platform.framePartOffsets[sheet][frameId][part];
                    // Example: offset 0x0005FFF6 gives x 5 and y -10.
                    int px = (offset >> 16) + verts[vi][1];
                    int py = (short) offset + verts[vi][2];

                    int packed;
                    int w = (packed = Platform.getPartSize(id)) >>> 16;
                    int h = packed & 0xFFFF;

                    // Mirroring is about the origin: a part at x 5 and 20 wide moves to x -25.
                    if ((transform & 2) != 0) {
                        px = -(px + w);
                    }
                    if ((transform & 1) != 0) {
                        py = -(py + h);
                    }

                    if ((transform & 4) != 0) {
                        int swap = px;
                        px = py;
                        py = swap;
                        swap = w;
                        w = h;
                        h = swap;
                    }

                    // Integer percent scaling truncates, so at 150 the x of -25 becomes -37.
                    if (scaled) {
                        px = (px * scalePercent) / 100;
                        py = (py * scalePercent) / 100;
                        w = (w * scalePercent) / 100;
                        h = (h * scalePercent) / 100;
                    }

                    int dx = px + shiftX;
                    int dy = py + shiftY;

                    if (mode == 0) {
                        if (Platform.isImagePart(id)) {
                            int flags = Platform.combineTransform(transform, Platform.getPartTransform(id));
                            if (scalePercent == 100) {
                                Platform.getPartImage(id, false).drawTransformed(dx, dy, flags);
                            } else {
                                Platform.getPartImage(id, false).drawScaled(dx, dy, flags, scalePercent);
                            }
                        } else {
                            int color;
                            // A color of -1 draws nothing for that part.
                            if ((color = Platform.partColors[id - 896]) != -1) {
                                Platform.setColor(color);
                                Platform.fillRect(dx, dy, w, h);
                            }
                        }

                    } else if (mode == 1) {
                        if (!visibleOnly || Platform.isVisiblePart(id)) {
                            int qx = queryBuffer[0];
                            int qy = queryBuffer[1];
                            int qw = queryBuffer[2];
                            int qh = queryBuffer[3];

                            // The rectangles overlap when each starts before the other ends.
                            if ((qx + qw) > dx && qx < dx + w && (qy + qh) > dy && qy < dy + h && (queryBuffer[4] == -1 || queryBuffer[4] == Platform.getPartType(id))) {
                                queryBuffer[5] = id;
                            }
                        }

                    } else if (mode == 3) {
                        // Returns at the first visible matching part, which is the highest index
                        // because parts are visited downward.
                        if (Platform.isVisiblePart(id) && (searchBuffer[4] == -1 || searchBuffer[4] == Platform.getPartType(id))) {
                            searchBuffer[0] = dx;
                            searchBuffer[1] = dy;
                            searchBuffer[2] = w;
                            searchBuffer[3] = h;
                            searchBuffer[5] = id;
                            return;
                        }

                    } else {
                        bounds[0] = (dx < bounds[0]) ? dx : bounds[0];
                        bounds[2] = ((dx + w) < bounds[2]) ? bounds[2] : dx + w;

                        bounds[1] = (dy < bounds[1]) ? dy : bounds[1];
                        bounds[3] = ((dy + h) < bounds[3]) ? bounds[3] : dy + h;
                    }
                }
            }
        }
    }

    /**
     * Begins at the first step for dir and puts position on that step's start boundary: 0 forward,
     * totalLength backward.
     */
    private void start(int dir) {
        resetStep(dir);
        position = previousTarget;
        direction = dir;
    }

    private void resetStep(int dir) {
        if (dir == 1) {
            stepIndex = 0;
            previousTarget = 0;
            target = steps[0];
        } else {
            stepIndex = stepCount - 1;
            previousTarget = totalLength;
            target = totalLength - steps[stepCount - 1];
        }
    }
}
