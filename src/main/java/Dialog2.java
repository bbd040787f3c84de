/**
 * Keeps one modal list dialog in static state. A show method fills in the items, title, layout and
 * detail text. update eases the scroll offset and moves the selection on two keys, and paint draws
 * whatever the last show set up. initLayout must run first, because it loads the font, line
 * heights, padding and icons that show and paint read. Mode 8, set by showSimple, is a carousel
 * with its own scroll and paint branches. Every other mode draws a framed list with optional
 * wrapped text, a detail block and per-row icons, while moveTo keeps firstVisible and scrollOffset
 * in step with selected.
 */
public final class Dialog2 {

    /**
     * Set by every show method; update and paint return at once while it is false.
     */
    public static boolean active;

    private static String[] items;
    private static String title;
    private static String subtitle;
    /**
     * Three parallel arrays from BitmapFont.wrap as paint reads them: row 0 holds the text, row 1
     * each line's start and row 2 each line's length, so the line count is the length of row 1.
     */
    private static char[][] wrappedText;

    private static BitmapFont font;
    private static int lineHeight;
    private static int smallFontHeight;

    private static int width;
    private static int height;
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static int contentHeight;
    /**
     * Layout kind: 1, 2 and 7 put a check icon left of left-aligned text, 3 draws five level icons
     * per row, 4 to 6 add a detail block above the list, 8 is the carousel from showSimple, and 0
     * is a plain centered list.
     */
    private static int mode;
    /**
     * Left edge of the per-row icon; in modes 1, 2 and 7 the text starts padding pixels to its
     * right.
     */
    private static int iconX;

    /**
     * Rows that fit in the list area, at most itemCount; when it is smaller the list scrolls and
     * wraps around.
     */
    private static int visibleCount;
    /**
     * Index of the top visible row; paint and moveTo reduce row indices modulo the item count.
     */
    private static int firstVisible;
    private static int itemCount;
    private static int selected;

    private static int panelX;
    private static int padding;
    /**
     * Pixel offset of the list from its resting place; moveTo sets it on a step and update eases
     * it back to 0, and while it is non-zero the selected row is drawn without its normal
     * highlight.
     */
    private static int scrollOffset;

    private static String detailA;
    private static String detailB;
    private static String detailC;
    private static String detailD;
    private static String levelLabel;

    private static Platform iconImage;

    private static Platform headerIcon;
    private static Platform footerIcon;

    /**
     * Shared blink phase for every item that matches highlightName, flipped at most once per 400
     * ms across all draws.
     */
    private static long lastToggleTime = System.currentTimeMillis();

    private static boolean cursorBlink = false;

    /**
     * Loaded from a platform string on first use in paint and cached afterwards.
     */
    private static String highlightName = null;

    /**
     * Must run before any show or paint, since centerOffset and paint dereference font and padding
     * feeds iconX; the panel is 230 pixels wide and centered, and paint recomputes panelX in mode
     * 8.
     */
    public static void initLayout() {
        headerIcon = Platform.getImage(33554869);
        footerIcon = Platform.getImage(33554769);

        panelX = (GameLoop.screenWidth - 230) / 2;
        smallFontHeight = Fonts.small.getHeight();
        lineHeight = (font = Fonts.body).getHeight();
        padding = PanelRenderer.getArrowWidth() + 10;
    }

    public static void show(String[] items, String title, BitmapFont textFont) {
        showInternal(items, title, null, textFont, 0, GameLoop.screenWidth, GameLoop.screenHeight);
    }

    public static void showAt(String[] items, String title, BitmapFont textFont, int kind) {
        showInternal(items, title, null, textFont, kind, GameLoop.screenWidth, GameLoop.screenHeight);
    }

    public static void showWithSubtitle(String[] items, String title, String subtitle, BitmapFont textFont) {
        showInternal(items, title, subtitle, textFont, 0, GameLoop.screenWidth, GameLoop.screenHeight);
    }

    /**
     * Assigns items before centerOffset reads them, then derives the content rectangle from the
     * frame metrics and works out how many rows fit.
     */
    private static void showInternal(String[] items, String title, String wrapSource, BitmapFont textFont, int kind, int boxWidth, int boxHeight) {
        Platform.resetState();
        active = true;
        Dialog2.items = items;
        Dialog2.title = title;
        mode = kind;
        subtitle = null;
        // Any kind but 0 also shows the subtitle from App; kind 0 never has one.
        if (mode != 0) {
            subtitle = App.getSubtitle();
        }

        // Modes 4 to 6 build their detail strings from the entry currently selected in HuntGame;
        // mode 6 leaves iconImage unchanged, and paint draws iconImage only in modes 4 and 5.
        if (mode == 4) {
            int animal = HuntGame.selectedIndex;
            iconImage = Platform.getImage(App.detailIconIds[animal][0]);
            detailA = Platform.getString(570360203) + Spinner.getCostAt(animal);
            detailB = Platform.getString(570360258) + Spinner.getRangeAt(animal);
            detailC = Platform.getString(570360425) + Spinner.getStrengthAt(animal);
            detailD = Platform.getString(570360136) + Spinner.getDurationAt(animal);
        } else if (mode == 5) {
            int animal = HuntGame.selectedIndex;
            iconImage = Platform.getImage(App.summaryIconIds[animal][0]);
            detailA = Platform.getString(570360203) + Platform.getItemValue(animal);
        } else if (mode == 6) {
            int animal = HuntGame.selectedIndex;
            int value = Platform.getBestScore(animal);
            // A best score of -1 is shown as a dash.
            detailA = Platform.getString(570360203) + (value == -1 ? "-" : value + "");
            levelLabel = "Level: " + Platform.getLevel(animal);
        }

        width = boxWidth;
        height = boxHeight;
        // Left-aligned check lists center the block formed by the widest item plus padding, so
        // this must follow the assignment of items and width.
        if (mode == 1 || mode == 2 || mode == 7) {
            iconX = centerOffset();
        } else {
            iconX = 0;
        }

        itemCount = items.length;
        // Without a title, no title height is reserved.
        int titleH = title == null ? 0 : PanelRenderer.getTitleHeight();
        contentX = PanelRenderer.getIconInset() + 5;
        contentY = PanelRenderer.getIconGap() + titleH + 5;
        contentWidth = width - (PanelRenderer.getIconInset() << 1) - 10;
        contentHeight = height - PanelRenderer.getIconGap() - PanelRenderer.getBarHeight() - titleH - 10;
        // The thin skill layout widens the content area by 3 pixels on each side.
        if (mode == 3 && GameLoop.thinSkillScreen) {
            contentX -= 3;
            contentWidth += 6;
        }

        int listH = contentHeight;
        // The third argument of showWithSubtitle becomes wrapped body text, not the subtitle; the
        // subtitle comes from App only when kind is not 0.
        if (wrapSource == null) {
            wrappedText = null;
        } else {
            wrappedText = textFont.wrap(wrapSource, contentWidth);
        }

        // 30 pixels are kept for the scroll overlays and each row takes 33, which is 30 plus a
        // 3-pixel gap. Example: contentHeight 200 gives 170 / 33 = 5 rows, or fewer if there are
        // fewer items.
        listH -= 30;
        visibleCount = Math.min(listH / 33, itemCount);
        // Every show starts at the top with no scroll animation.
        firstVisible = 0;
        selected = 0;
        scrollOffset = 0;
    }

    /**
     * Opens the carousel layout with all items in one window; the content rectangle, wrappedText
     * and detail fields keep their previous values, as the mode 8 paint never reads them.
     */
    public static void showSimple(String[] items) {
        Platform.resetState();
        active = true;
        Dialog2.items = items;
        title = null;
        mode = 8;
        subtitle = null;

        width = GameLoop.screenWidth;
        height = GameLoop.screenHeight;

        visibleCount = itemCount = items.length;
        firstVisible = 0;
        selected = 0;
        scrollOffset = 0;
    }

    public static void update(int delta) {
        if (!active) {
            return;
        }

        // Mode 8 closes a quarter of the remaining offset each frame, at least 2 pixels, whatever
        // delta is: 20 becomes 15, 12, 9, 7, 5, 3, 1, 0. A negative offset always moves by 2,
        // since its negative quarter loses to 2 in the max.
        if (mode == 8) {
            int max = Math.max(scrollOffset / 4, 2);
            if (scrollOffset < 0) {
                scrollOffset = Math.min(scrollOffset + max, 0);
            } else if (scrollOffset > 0) {
                scrollOffset = Math.max(scrollOffset - max, 0);
            }
        } else if (scrollOffset != 0) {
            // Other modes move 100 pixels per second toward 0, so a delta of 50 ms steps 5 pixels;
            // with integer division, a delta under 10 ms steps nothing.
            if (scrollOffset < 0) {
                scrollOffset = Math.min(scrollOffset + (delta * 100) / 1000, 0);
            } else {
                scrollOffset = Math.max(scrollOffset - (delta * 100) / 1000, 0);
            }
        }

        // At most one animated step per update; key 256 is checked first.
        if (SoftKeys.wasKeyPressed(256)) {
            moveTo(selected - 1, true);
        } else if (SoftKeys.wasKeyPressed(128)) {
            moveTo(selected + 1, true);
        }
    }

    /**
     * Measures with the body font from initLayout. Example: width 240, widest item 100 and padding
     * 20 give 120 - 60 = 60.
     */
    private static int centerOffset() {
        int maxWidth = 0;
        for (int i = 0; i < items.length; i++) {
            maxWidth = Math.max(font.stringWidth(items[i]), maxWidth);
        }
        return width / 2 - (maxWidth + padding) / 2;
    }

    public static void paint() {
        if (!active) {
            return;
        }

        // Carousel: rows run top-down with the selected item large, its two neighbours medium and
        // the rest small, and the selection panel follows the selected row.
        if (mode == 8) {
            Platform.setColor(0);
            Platform.fillRect(0, GameLoop.screenHeight, GameLoop.screenWidth, 0);

            headerIcon.drawAnchored(0, GameLoop.screenHeight, 36);

            Platform.setColor(16758306);
            Platform.fillRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight - headerIcon.height());

            PanelRenderer.drawTiled(footerIcon, 0, 0, width, height);

            int halfW = GameLoop.halfWidth;
            int rowY = 20;
            int first = firstVisible;
            int end = firstVisible + visibleCount;
            // Text shift for the selected row and its neighbours while a step animates. Example:
            // smallFontHeight 16 and scrollOffset 8 give 8 - 256 / 16 = -8.
            int offset = scrollOffset - 32 * scrollOffset / smallFontHeight;
            int boxY;
            // boxY equals the rowY the loop reaches at the selected row. With selected 2, item 0
            // moves rowY from 20 to 35 (12 + 3) and item 1 moves it to 68 (30 + 3), matching 50 +
            // 12 + 6 = 68.
            if (selected == 0) {
                rowY += 18;
                boxY = 38;
            } else {
                boxY = 50 + (selected - 1) * 12 + selected * 3;
            }
            panelX = (GameLoop.screenWidth - 230) / 2;
            int boxX = panelX;
            int panelY = boxY - 31 + scrollOffset;
            PanelRenderer.drawBottomBar(halfW - 115, panelY);

            // Visits each item once, since visibleCount equals the item count in this mode. The
            // selected row and its neighbours are clipped to the 230 by 120 panel; other rows are
            // drawn unclipped and without the scroll shift.
            for (int idx = first; idx < end; idx++) {
                int slot = (idx + items.length) % items.length;
                Platform.saveClip();

                // Neighbours are compared without wrapping, so with selected 0 the last item is
                // drawn small.
                if (slot == selected) {
                    Platform.setClip(boxX, panelY, 230, 120);
                    (scrollOffset == 0 ? Fonts.selected : Fonts.neighbour).drawString(items[slot], halfW, rowY + 17 + offset, 3);
                    rowY += 35;
                } else if (slot == selected - 1) {
                    Platform.setClip(boxX, panelY, 230, 120);
                    if (highlightName == null) {
                        highlightName = Platform.getString(570360321);
                    }
                    // Here an item must equal the lower-cased highlight string, while the other
                    // modes compare it exactly; a matching item blinks.
                    if (items[slot].equals(highlightName.toLowerCase())) {
                        if (System.currentTimeMillis() - lastToggleTime > 400) {
                            cursorBlink = !cursorBlink;
                            lastToggleTime = System.currentTimeMillis();
                        }
                        if (cursorBlink) {
                            Fonts.neighbour.drawString(items[slot], halfW, rowY + 30 + offset, 33);
                        }
                    } else {
                        Fonts.neighbour.drawString(items[slot], halfW, rowY + 30 + offset, 33);
                    }
                    rowY += 30;
                } else if (slot == selected + 1) {
                    Platform.setClip(boxX, panelY, 230, 120);
                    if (highlightName == null) {
                        highlightName = Platform.getString(570360321);
                    }
                    if (items[slot].equals(highlightName.toLowerCase())) {
                        if (System.currentTimeMillis() - lastToggleTime > 400) {
                            cursorBlink = !cursorBlink;
                            lastToggleTime = System.currentTimeMillis();
                        }
                        if (cursorBlink) {
                            Fonts.neighbour.drawString(items[slot], halfW, rowY + offset, 17);
                        }
                    } else {
                        Fonts.neighbour.drawString(items[slot], halfW, rowY + offset, 17);
                    }
                    rowY += 50;
                } else {
                    if (highlightName == null) {
                        highlightName = Platform.getString(570360321);
                    }
                    if (items[slot].equals(highlightName.toLowerCase())) {
                        if (System.currentTimeMillis() - lastToggleTime > 400) {
                            cursorBlink = !cursorBlink;
                            lastToggleTime = System.currentTimeMillis();
                        }
                        if (cursorBlink) {
                            Fonts.small.drawString(items[slot], halfW, rowY + 6, 3);
                        }
                    } else {
                        Fonts.small.drawString(items[slot], halfW, rowY + 6, 3);
                    }

                    rowY += 12;
                }
                Platform.restoreClip();
                if (idx != end - 1) {
                    rowY += 3;
                }
            }

            // Drawn after the rows so the caption sits over them, at the same position as the
            // bottom bar.
            PanelRenderer.drawCaptionPanel(halfW - 115, boxY - 31 + scrollOffset, title);
            return;
        }

        // Outside the carousel, text is centered unless the mode aligns it left beside icons.
        int curY = contentY;
        int midX = width >> 1;
        int align = 3;
        int textX = midX;
        if (mode == 1 || mode == 2 || mode == 7) {
            textX = iconX + padding + GameLoop.listXOffset;
            align = 6;
        } else if (mode == 3) {
            textX = contentX;
            align = 6;
        }
        PanelRenderer.drawPanelWithText(0, 0, width, height, title, subtitle);

        // Collects the height of the wrapped text and any detail block so the list can be placed
        // in the space that remains.
        int textBlockH = 0;
        if (wrappedText != null) {
            char[] text = wrappedText[0];
            char[] starts = wrappedText[1];
            char[] lengths = wrappedText[2];
            curY += 10;
            // Line count times font height; curY also gains 10 pixels above the text.
            textBlockH = wrappedText[1].length * font.getHeight();
            for (int i = 0; i < wrappedText[1].length; i++) {
                font.drawChars(text, starts[i], lengths[i], midX, curY, 0, 0, width, height, 17);
                curY += lineHeight;
            }
        }

        if (mode == 4) {
            int left = contentX;
            int gw = contentWidth;
            int top = curY;
            // The window is the icon height plus 3 pixels above and below; the 150-pixel header
            // bar sits 3 pixels under it, followed by three body lines.
            int iconH = iconImage.height() + 6;
            PanelRenderer.drawWindow(left, top, gw, iconH);
            iconImage.drawAnchored(left + gw / 2, top + iconH / 2, 3);

            int barY = top + (iconH + 3);
            PanelRenderer.drawHeaderBar(left + (gw - 150) / 2, barY, 150);
            Fonts.highlight.drawString(detailA, left + gw / 2, barY + PanelRenderer.getBottomBarHeight() / 2, 3);

            int lineY = barY + (PanelRenderer.getBottomBarHeight() + 3);
            font.drawString(detailB, left, lineY, 20);
            lineY += lineHeight;
            font.drawString(detailC, left, lineY, 20);
            lineY += lineHeight;
            font.drawString(detailD, left, lineY, 20);
            lineY += lineHeight;
            lineY += 3;
            // Adds the whole detail block, from its top to 3 pixels under the last line.
            textBlockH += lineY - top;
            curY += textBlockH;
        } else if (mode == 5) {
            int left = contentX;
            int gw = contentWidth;
            int top = curY;
            int iconH = iconImage.height() + 6;
            PanelRenderer.drawWindow(left, top, gw, iconH);
            iconImage.drawAnchored(left + gw / 2, top + iconH / 2, 3);

            int barY = top + (iconH + 3);
            PanelRenderer.drawHeaderBar(left + (gw - 150) / 2, barY, 150);
            Fonts.highlight.drawString(detailA, left + gw / 2, barY + PanelRenderer.getBottomBarHeight() / 2, 3);

            barY += (PanelRenderer.getBottomBarHeight() + 3);
            textBlockH += barY - top;
            curY += textBlockH;
        } else if (mode == 6) {
            int left = contentX;
            int gw = contentWidth;
            int top = curY;
            PanelRenderer.drawHeaderBar(left + (gw - 150) / 2, top, 150);
            Fonts.highlight.drawString(detailA, left + gw / 2, top + PanelRenderer.getBottomBarHeight() / 2, 3);
            int lineY = top + (PanelRenderer.getBottomBarHeight() + 3);
            font.drawString(levelLabel, left + gw / 2, lineY, 17);
            lineY += lineHeight;
            textBlockH += lineY - top;
            curY += textBlockH;
        }

        // Rows are 30 pixels with 3-pixel gaps and no gap after the last, so 5 rows take 162.
        // listY then sits halfway down the space left under the text and detail block, less the 30
        // pixels kept for overlays.
        int listHeight = visibleCount * 33 - 3;
        int listY = curY + (((height - contentY - PanelRenderer.getBarHeight() - textBlockH - 5 - 30 - listHeight) >> 1) - 3);
        // Overlays above and below appear only when the list scrolls.
        if (visibleCount < itemCount) {
            PanelRenderer.drawShadedOverlay(midX, listY, 17, 6);
        }
        listY += 15;

        // Clipping to the list rectangle hides the extra rows and the part of a row pushed out by
        // scrollOffset.
        Platform.setClip(0, listY, width, listHeight);

        int bottomY = listY + listHeight + 15 + GameLoop.textboxArrowOffset;

        // when not every item fits, one extra row is drawn above and below for scrolling
        int scrolled = listY - scrollOffset;
        boolean allVisible = visibleCount == itemCount;
        int startIdx = firstVisible - (allVisible ? 0 : 1);
        int endIdx = firstVisible + visibleCount + (allVisible ? 0 : 1);
        int rowY = scrolled - (allVisible ? 0 : 33);

        for (int r = startIdx; r < endIdx; r++) {
            int slot;
            // Slots wrap, so the extra rows at each end show items from the other end of the list.
            // The selected row gets its bar and highlight font only once the scroll has settled.
            if ((slot = (r + items.length) % items.length) == selected && scrollOffset == 0) {
                PanelRenderer.drawTopBar(rowY);
                Fonts.highlight.drawString(items[slot], textX, rowY + 15, align);
            } else {
                if (highlightName == null) {
                    highlightName = Platform.getString(570360321);
                }
                // Exact match here, so a blinking entry must equal the platform string character
                // for character.
                if (items[slot].equals(highlightName)) {
                    if (System.currentTimeMillis() - lastToggleTime > 400) {
                        cursorBlink = !cursorBlink;
                        lastToggleTime = System.currentTimeMillis();
                    }
                    if (cursorBlink) {
                        font.drawString(items[slot], textX, rowY + 15, align);
                    }
                } else {
                    font.drawString(items[slot], textX, rowY + 15, align);
                }
            }

            // Modes 1, 2 and 7 draw one check icon per row at iconX, each checked from a different
            // platform state.
            if (mode == 1) {
                PanelRenderer.drawIcon(iconX, rowY + 15, false, Platform.isItemChecked(slot));
            } else if (mode == 2) {
                PanelRenderer.drawIcon(iconX, rowY + 15, false, Platform.isOptionChecked(slot));
            } else if (mode == 3) {
                // Five level icons are right-aligned in the content area, and the first
                // getLevel(slot) of them are filled.
                int starX = contentX + contentWidth - PanelRenderer.getArrowWidth() * 5;
                for (int star = 0; star < 5; star++) {
                    PanelRenderer.drawIcon(starX + star * PanelRenderer.getArrowWidth(), rowY + 15, star < Platform.getLevel(slot), false);
                }
            } else if (mode == 7) {
                PanelRenderer.drawIcon(iconX, rowY + 15, false, Platform.isEntryChecked(slot));
            }

            rowY += 30;
            if (r != endIdx - 1) {
                rowY += 3;
            }
        }

        // Restores a full-dialog clip before the bottom overlay, which lies below the list
        // rectangle.
        Platform.setClip(0, 0, width, height);
        if (visibleCount < itemCount) {
            PanelRenderer.drawShadedOverlay(midX, bottomY, 33, 5);
        }
    }

    public static int getSelected() {
        return selected;
    }

    public static String getSelectedItem() {
        // Returns an empty string when no show has set items yet.
        if (items != null) {
            return items[selected];
        }
        return "";
    }

    /**
     * Moves without animation, so the window jumps instead of sliding.
     */
    public static void select(int index) {
        moveTo(index, false);
    }

    /**
     * Decides whether the window must move: either the jump is more than one row, or the list
     * scrolls and the target lies outside the window. It then moves the window and stores the
     * target wrapped into range, so -1 selects the last item.
     */
    private static void moveTo(int index, boolean animate) {
        boolean needScroll = false;
        if (Math.abs(selected - index) > 1) {
            needScroll = true;
        } else if (visibleCount != itemCount) {
            int wrapped = (index + items.length) % items.length;
            needScroll = true;
            for (int idx = firstVisible; idx < firstVisible + visibleCount; idx++) {
                if ((idx + items.length) % items.length == wrapped) {
                    needScroll = false;
                    break;
                }
            }
        }

        int delta = selected - index;
        // Mode 8 only nudges the text by half a small line; its window holds every item, so a
        // one-step move never scrolls it.
        if (mode == 8 && animate) {
            if (delta < 0) {
                scrollOffset = -smallFontHeight / 2;
            } else if (delta > 0) {
                scrollOffset = smallFontHeight / 2;
            }
        }

        // Reduced to -1 when moving down, 1 when moving up, 0 when staying.
        if (delta != 0) {
            delta /= Math.abs(delta);
        }
        int wrappedIdx = (index + items.length) % items.length;

        // Animated steps start the rows one row height (font height plus 3) away and let update
        // slide them back, jumping the window to the first or last page on a wrap. Example: 8
        // items, 5 visible, stepping up from 0 to -1 gives firstVisible 8 - 1 - 4 = 3.
        if (needScroll) {
            if (animate) {
                scrollOffset = delta * (font.getHeight() + 3);
                if (wrappedIdx == 0 && delta < 0) {
                    firstVisible = 0;
                } else if (wrappedIdx == items.length - 1 && delta > 0) {
                    firstVisible = items.length - 1 - (visibleCount - 1);
                } else {
                    firstVisible -= delta;
                }
            } else if (wrappedIdx >= visibleCount) {
                if (wrappedIdx > selected) {
                    firstVisible = wrappedIdx - visibleCount + 1;
                } else {
                    firstVisible = wrappedIdx;
                }
            } else if (wrappedIdx == 0) {
                firstVisible = 0;
            } else {
                firstVisible = Math.max(firstVisible - 1, 0);
            }
        }
        selected = wrappedIdx;
    }

    /**
     * Returns the first item equal to s lower-cased, so items with capitals never match; returns 0
     * when nothing matches, the same as a match at index 0.
     */
    public static int indexOf(String s) {
        int found = 0;
        for (int i = 0; i < items.length && found == 0; i++) {
            if (items[i].compareTo(s.toLowerCase()) == 0) {
                found = i;
            }
        }
        return found;
    }
}
