/**
 * Draws framed panels, title bars, icons, sliders and overlays from images that loadLayout loads
 * once into static fields. Most shapes come from drawTiledWithFlip, which repeats one image across
 * a clipped rectangle, so edges and bars stretch to any size. drawPanelFrame builds a panel in
 * layers: tiled background, header strip, four corners, three tiled side edges, and then a bottom
 * edge. That edge either runs plain or splits around a raised centre bar that carries a text label
 * drawn by drawTitleBar. loadLayout must run before any draw or size getter, since every image
 * field is null until then.
 */
public final class PanelRenderer {
   private static Platform topCorner;
   private static Platform bottomCorner;
   private static Platform bottomEdge;
   private static Platform sideEdge;
   private static Platform background;
   private static Platform headerStrip;
   private static Platform windowFill;
   private static Platform barCap;
   private static Platform barCenter;
   private static Sprite iconNormal;
   private static Sprite iconSelected;
   private static Sprite iconFocused;
   private static Platform labelLeft;
   private static Platform labelMiddle;
   private static Platform labelRight;
   private static Platform arrowTile;
   private static Platform captionIcon;
   private static Platform captionCorner;
   private static Platform overlay;
   private static Platform sliderTile;
   private static Platform sliderCap;
   /**
    * Transform used only for the bottom-right corner; loadLayout fixes it at 2.
    */
   private static int bottomRightTransform;
   /**
    * Both iconInset and iconGap take the side edge's width, so they follow the frame's border
    * thickness.
    */
   private static int iconInset;
   private static int iconGap;
   /**
    * Height of the raised centre bar, returned by getBarHeight.
    */
   private static int barHeight;
   private static int titleHeight;
   private static int arrowWidth;
   private static int iconHeight;
   /**
    * Corner placement offsets in pixels, read from the layout properties with 0 as default and
    * added to each corner's position in drawPanelFrame.
    */
   private static int topLeftOffsetX;
   private static int topLeftOffsetY;
   private static int topRightOffsetX;
   private static int topRightOffsetY;
   private static int bottomLeftOffsetX;
   private static int bottomLeftOffsetY;
   private static int bottomRightOffsetX;
   private static int bottomRightOffsetY;

   public static void loadLayout() {
      // Integer.parseInt throws NumberFormatException if a property holds anything but an integer.
      topLeftOffsetX = Integer.parseInt(GameLoop.getProperty("Top-Left-X-Offset", "0"));
      topLeftOffsetY = Integer.parseInt(GameLoop.getProperty("Top-Left-Y-Offset", "0"));
      topRightOffsetX = Integer.parseInt(GameLoop.getProperty("Top-Right-X-Offset", "0"));
      topRightOffsetY = Integer.parseInt(GameLoop.getProperty("Top-Right-Y-Offset", "0"));
      bottomLeftOffsetX = Integer.parseInt(GameLoop.getProperty("Bottom-Left-X-Offset", "0"));
      bottomLeftOffsetY = Integer.parseInt(GameLoop.getProperty("Bottom-Left-Y-Offset", "0"));
      bottomRightOffsetX = Integer.parseInt(GameLoop.getProperty("Bottom-Right-X-Offset", "0"));
      bottomRightOffsetY = Integer.parseInt(GameLoop.getProperty("Bottom-Right-Y-Offset", "0"));
      background = Platform.load(33555088);
      windowFill = Platform.load(33554763);
      topCorner = Platform.load(33554796);
      sideEdge = Platform.load(33554739);
      Platform.load(33555085);
      headerStrip = Platform.load(33554950);
      bottomCorner = Platform.load(33554988);
      bottomEdge = Platform.load(33555029);
      bottomRightTransform = 2;
      barCap = Platform.load(33554943);
      barCenter = Platform.load(33555080);
      Platform.loadSheet(12, 0);
      iconNormal = new Sprite(12, 0);
      iconNormal.selectSequence(3);
      iconSelected = new Sprite(12, 0);
      iconSelected.selectSequence(4);
      iconFocused = new Sprite(12, 0);
      iconFocused.selectSequence(5);
      // measure fills Sprite.bounds, which the two lines below read, so it must come first.
      iconNormal.measure();
      arrowWidth = Sprite.bounds[4];
      iconHeight = Sprite.bounds[5];
      sliderTile = Platform.load(33554849);
      sliderCap = Platform.load(33554841);
      labelLeft = Platform.load(33554884);
      labelMiddle = Platform.load(33554805);
      labelRight = Platform.load(33555102);
      arrowTile = Platform.load(33554751);
      captionIcon = Platform.load(33554932);
      captionCorner = Platform.load(33555009);
      iconInset = sideEdge.width();
      iconGap = sideEdge.width();
      barHeight = barCenter.height();
      titleHeight = headerStrip.height();
      overlay = new Platform(Platform.loadBitmap(33554986), (byte) 0);
   }

   public static int getIconGap() {
      return iconGap;
   }

   public static int getIconInset() {
      return iconInset;
   }

   public static int getBarHeight() {
      return barHeightFor(true);
   }

   /**
    * true gives the raised centre bar's height and false the plain bottom edge's; ReminderAlert
    * subtracts the false case when it sizes its message text.
    */
   public static int barHeightFor(boolean showBar) {
      return showBar ? barHeight : bottomEdge.height();
   }

   public static int getTitleHeight() {
      return titleHeight;
   }

   public static int getTopIconWidth() {
      return labelLeft.width();
   }

   public static int getBottomBarHeight() {
      return labelMiddle.height();
   }

   public static int getArrowWidth() {
      return arrowWidth;
   }

   public static void drawTiled(Platform textureImage, int drawX, int drawY, int tileWidth, int tileHeight) {
      drawTiledWithFlip(textureImage, drawX, drawY, tileWidth, tileHeight, 0);
   }

   /**
    * Tiles start at the region's top-left and repeat until they pass its right and bottom edges,
    * and the clip cuts the last row and column. A 16-pixel tile over a 40-pixel width draws at
    * offsets 0, 16 and 32, the last shown 8 pixels wide. A zero or negative width or height draws
    * nothing, and saveClip and restoreClip keep the caller's clip.
    */
   private static void drawTiledWithFlip(Platform textureImage, int drawX, int drawY, int tileWidth, int tileHeight, int flipTransform) {
      Platform.saveClip();
      Platform.setClip(drawX, drawY, tileWidth, tileHeight);

      int x = drawX;
      // transforms 4..7 rotate the tile, so width and height swap
      int stepX = flipTransform < 4 || flipTransform > 7 ? textureImage.width() : textureImage.height();
      int stepY = flipTransform < 4 || flipTransform > 7 ? textureImage.height() : textureImage.width();

      for (; x < drawX + tileWidth; x += stepX) {
         for (int y = drawY; y < drawY + tileHeight; y += stepY) {
            textureImage.drawTransformed(x, y, 20, flipTransform);
         }
      }

      Platform.restoreClip();
   }

   /**
    * Full-screen panel with background and a plain bottom edge, since it passes no text and zero
    * extra width.
    */
   public static void drawDefaultPanel() {
      drawPanelLayout(0, 0, GameLoop.screenWidth, GameLoop.screenHeight, null, null);
   }

   public static void drawMessagePanel(String label) {
      drawPanelLayout(0, 0, GameLoop.screenWidth, GameLoop.screenHeight, label, null);
   }

   /**
    * No background, but extra width 100 gives the bottom edge a raised centre section without a
    * label.
    */
   public static void drawFramedPanel() {
      drawPanelFrame(0, 0, GameLoop.screenWidth, GameLoop.screenHeight, false, null, null, 100);
   }

   public static void drawPanelWithText(int drawX, int drawY, int panelWidth, int panelHeight, String label, String value) {
      drawPanelLayout(drawX, drawY, panelWidth, panelHeight, label, value);
   }

   /**
    * A value switches the bottom edge to a 168-pixel raised section carrying the value's label;
    * without one the edge stays plain.
    */
   private static void drawPanelLayout(int drawX, int drawY, int panelWidth, int panelHeight, String label, String value) {
      drawPanelFrame(drawX, drawY, panelWidth, panelHeight, true, label, value, value == null ? 0 : 168);
   }

   /**
    * Header and footer text are centred on GameLoop.halfWidth, not on drawX, so they line up only
    * for panels centred on the screen.
    */
   public static void drawStatusPanel(int drawX, int drawY, int panelWidth, int panelHeight, String header, String footer) {
      drawTiled(background, drawX, drawY, panelWidth, panelHeight);
      if (header != null) {
         drawTiled(headerStrip, drawX, drawY, panelWidth, headerStrip.height());
         Fonts.heading.drawString(header, GameLoop.halfWidth, drawY + headerStrip.height() / 2, 3);
      }

      // The property is parsed on every call; the footer bar is 150 pixels wide plus that extra
      // width.
      int bodyExtraWidth = Integer.parseInt(GameLoop.getProperty("Glu-Status-Panel-Extra-Width", "0"));
      int bodyWidth = bodyExtraWidth + 150;
      int bodyX = GameLoop.halfWidth - bodyWidth / 2;
      // Centres the footer bar vertically in the bottom edge band: the panel bottom minus half of
      // edge height plus bar height.
      int bodyY = drawY + panelHeight - (bottomEdge.height() + labelLeft.height()) / 2;
      if (footer != null) {
         drawTitleBar(bodyX, bodyY, bodyExtraWidth + 150);
         Fonts.label.drawString(footer, GameLoop.halfWidth, drawY + panelHeight - bottomEdge.height() / 2, 3);
      }

   }

   /**
    * Parts are drawn in a fixed order, each over the ones before: background, header, corners, top
    * and side edges, bottom edge, then the label. All text is centred on GameLoop.halfWidth,
    * whatever drawX is.
    */
   private static void drawPanelFrame(int drawX, int drawY, int panelWidth, int panelHeight, boolean drawBackground, String header, String bodyText, int panelExtraWidth) {
      int contentX = drawX + topCorner.width();
      int contentY = drawY + topCorner.height();
      int contentWidth = panelWidth - 2 * topCorner.width();
      int contentHeight = panelHeight - topCorner.height() - bottomCorner.height();
      // The label is 18 pixels narrower than the raised section it sits on, so 168 gives 150 and
      // 150 gives 132.
      int bodyWidth = panelExtraWidth - 18;
      // Despite its name, this is the length of each plain bottom-edge run beside the raised
      // section, not a coordinate. With panelWidth 240, corner width 10 and extra width 168 it is
      // (240 - 20 - 168) / 2 = 26, and 26 + 168 + 26 fill the 220 pixels between the bottom
      // corners.
      int bodyX = (panelWidth - (bottomCorner.width() << 1) - panelExtraWidth) / 2;
      if (drawBackground) {
         // The background is inset by the side edge's width on the left, right and top, and it
         // stops above the bottom edge.
         drawTiled(background, drawX + sideEdge.width(), drawY + sideEdge.width(), panelWidth - (sideEdge.width() << 1), panelHeight - sideEdge.width() - bottomEdge.height());
      }

      if (header != null) {
         drawTiled(headerStrip, drawX, drawY + sideEdge.width(), panelWidth, headerStrip.height());
         Fonts.heading.drawString(header, GameLoop.halfWidth, drawY + sideEdge.width() + headerStrip.height() / 2 - 1, 3);
      }

      // One image serves both top corners: on the left it uses transform 2, and on the right it is
      // anchored against the right edge. The layout offsets shift each corner.
      topCorner.drawTransformed(drawX + topLeftOffsetX, drawY + topLeftOffsetY, 20, 2);
      topCorner.drawAnchored(drawX + panelWidth + topRightOffsetX, drawY + topRightOffsetY, 24);
      bottomCorner.drawTransformed(drawX + bottomLeftOffsetX, drawY + panelHeight + bottomLeftOffsetY, 36, 0);
      bottomCorner.drawTransformed(drawX + panelWidth + bottomRightOffsetX, drawY + panelHeight + bottomRightOffsetY, 40, bottomRightTransform);

      // The top edge reuses the side image with transform 5, which rotates it, so its band height
      // is the image's width; the right edge uses transform 2 and the left edge none.
      drawTiledWithFlip(sideEdge, contentX, drawY, contentWidth, sideEdge.width(), 5);
      drawTiledWithFlip(sideEdge, drawX + panelWidth - sideEdge.width(), contentY, sideEdge.width(), contentHeight, 2);
      drawTiled(sideEdge, drawX, contentY, sideEdge.width(), contentHeight);

      int barLeft = drawX + bottomCorner.width();
      int barTop = drawY + panelHeight;
      // Only a panel with no text and no extra width gets a plain edge. drawFramedPanel's 100 and
      // drawCaptionPanel's 150 give a raised section even without text.
      if (bodyText == null && panelExtraWidth <= 0) {
         drawTiledWithFlip(bottomEdge, barLeft, barTop - bottomEdge.height(), panelWidth - (bottomCorner.width() << 1), bottomEdge.height(), 0);
      } else {
         // Middle of the raised section: its width less both end caps, which are drawn once as
         // they are and once with transform 2.
         int bodyInnerWidth = panelExtraWidth - (barCap.width() << 1);
         drawTiledWithFlip(bottomEdge, barLeft, barTop - bottomEdge.height(), bodyX, bottomEdge.height(), 0);
         barLeft += bodyX;
         barCap.drawAnchored(barLeft, barTop, 36);
         barLeft += barCap.width();
         drawTiled(barCenter, barLeft, barTop - barCenter.height(), bodyInnerWidth, barCenter.height());
         barLeft += bodyInnerWidth;
         barCap.drawTransformed(barLeft, barTop, 36, 2);
         barLeft += barCap.width();
         drawTiledWithFlip(bottomEdge, barLeft, barTop - bottomEdge.height(), bodyX, bottomEdge.height(), 0);
      }

      if (bodyText != null) {
         int labelX = GameLoop.halfWidth - bodyWidth / 2;
         // Centres the label bar in the bottom edge band, the same way drawStatusPanel places its
         // footer.
         int labelY = barTop - (bottomEdge.height() + labelLeft.height()) / 2;
         drawTitleBar(labelX, labelY, bodyWidth);
         Fonts.label.drawString(bodyText, GameLoop.halfWidth, labelY + labelMiddle.height() / 2, 3);
      }

   }

   /**
    * Draws a fixed 230 by 120 panel in this order: a vertical line in colour 0 down its middle,
    * then three arrow tiles on each side of the centre, 3 pixels below the middle. The frame goes
    * on top without background, and the icon and two corner pieces come last so they overlap it.
    */
   public static void drawCaptionPanel(int drawX, int drawY, String header) {
      Platform.setColor(0);
      Platform.drawLine(drawX + 115, drawY, drawX + 115, drawY + 120);

      int panelWidth = 230;
      int panelHeight = 120;

      int arrowCenterX = drawX + panelWidth / 2;
      int arrowCenterY = drawY + panelHeight / 2 + 3;
      drawTiled(arrowTile, arrowCenterX - arrowTile.width() * 3, arrowCenterY, arrowTile.width() * 3, arrowTile.height());
      drawTiledWithFlip(arrowTile, arrowCenterX, arrowCenterY, arrowTile.width() * 3, arrowTile.height(), 2);

      drawPanelFrame(drawX, drawY, panelWidth, panelHeight, false, null, header, 150);

      captionIcon.drawAt(drawX + iconInset, drawY + 1);

      captionCorner.drawAnchored(drawX + 5, drawY + panelHeight - 5, 36);
      captionCorner.drawAnchored(drawX + panelWidth - 5, drawY + panelHeight - 5, 40);
   }

   /**
    * drawDimmedOverlay and drawShadedOverlay draw the same overlay image in the same way.
    */
   public static void drawDimmedOverlay(int drawX, int drawY, int anchor, int transform) {
      overlay.drawTransformed(drawX, drawY, anchor, transform);
   }

   public static void drawShadedOverlay(int drawX, int drawY, int anchor, int transform) {
      overlay.drawTransformed(drawX, drawY, anchor, transform);
   }

   /**
    * drawY is the icon's vertical centre, so it moves up by half the icon height; focused takes
    * precedence over selected.
    */
   public static void drawIcon(int drawX, int drawY, boolean selected, boolean focused) {
      drawY -= iconHeight >> 1;
      if (focused) {
         iconFocused.drawAt(drawX, drawY);
      } else if (selected) {
         iconSelected.drawAt(drawX, drawY);
      } else {
         iconNormal.drawAt(drawX, drawY);
      }

   }

   /**
    * The middle is tiled over tileWidth less twice the left cap's width, and the right cap follows
    * it. With tileWidth 52, as GameClock passes, and 8-pixel caps, the middle is 36 pixels wide.
    */
   public static void drawTitleBar(int drawX, int drawY, int tileWidth) {
      labelLeft.drawAt(drawX, drawY);
      drawTiled(labelMiddle, drawX + labelLeft.width(), drawY, tileWidth - (labelLeft.width() << 1), labelMiddle.height());
      labelRight.drawTransformed(drawX + labelLeft.width() + (tileWidth - (labelLeft.width() << 1)), drawY, 0);
   }

   public static void drawHeaderBar(int drawX, int drawY, int tileWidth) {
      drawTitleBar(drawX, drawY, tileWidth);
   }

   /**
    * A 30-pixel-high window at y = margin, inset on both sides by the side edge's width.
    */
   public static void drawTopBar(int margin) {
      drawWindow(sideEdge.width(), margin, GameLoop.screenWidth - (sideEdge.width() << 1), 30);
   }

   /**
    * The outline is one pixel short in each dimension so it falls inside the filled region.
    */
   public static void drawWindow(int drawX, int drawY, int regionWidth, int regionHeight) {
      drawTiled(windowFill, drawX, drawY, regionWidth, regionHeight);
      Platform.setColor(15914084);
      Platform.drawRect(drawX, drawY, regionWidth - 1, regionHeight - 1);
   }

   /**
    * The bar is five tiles high and centred on drawY. With filledLeft it extends left of drawX
    * using transform 2, otherwise right of it, and caps close it at the top and bottom.
    */
   public static void drawSlider(int drawX, int drawY, boolean filledLeft) {
      int barWidth = sliderTile.width();
      int barHeight = sliderTile.height() * 5;
      if (filledLeft) {
         sliderCap.drawTransformed(drawX, drawY - barHeight / 2, 40, 3);
         drawTiledWithFlip(sliderTile, drawX - barWidth, drawY - barHeight / 2, barWidth, barHeight, 2);
         sliderCap.drawTransformed(drawX, drawY + barHeight / 2, 24, 2);
      } else {
         sliderCap.drawTransformed(drawX, drawY - barHeight / 2, 36, 1);
         drawTiled(sliderTile, drawX, drawY - barHeight / 2, barWidth, barHeight);
         sliderCap.drawTransformed(drawX, drawY + barHeight / 2, 20, 0);
      }

   }

   /**
    * Fills a fixed 230 by 120 area, the size of drawCaptionPanel's panel, with the header strip
    * tile.
    */
   public static void drawBottomBar(int drawX, int drawY) {
      drawTiled(headerStrip, drawX, drawY, 230, 120);
   }
}
