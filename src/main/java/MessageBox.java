/**
 * Holds one text box in public static fields. show spans it over the whole screen, and setup hides
 * the platform message, stores text, caption, body and font, and insets a text area from the panel
 * borders, lowered further when a caption exists. The text is then wrapped to that width and the
 * lines per page are counted. relayout reruns setup with the stored values, so it needs an earlier
 * show. Scrolling restarts at zero, and an arrow offset is read from an application property that
 * defaults to 0.
 */
public final class MessageBox {
	public static boolean visible;
	public static String caption;
	static int arrowOffset;
	private static String text;
	public static int scrollOffset;
	public static char[][] wrappedLines;
	public static int boxY;
	public static int boxX;          // left edge of the box
	public static int boxWidth;      // width of the box
	public static int lineCount;        // number of wrapped lines
	public static int textHeight;
	public static int reservedX;
	public static int linesPerPage;
	public static String body;
	public static int textWidth;
	public static BitmapFont font;
	public static int textX, textY;  // where the text is drawn
	public static int boxHeight;
	
	public static void show(String text,String caption, BitmapFont font){
        setup(text, caption, null, font, 0, 0,
                GameLoop.screenWidth,GameLoop.screenHeight);
	}

    /** Lays the box out and keeps what it shows. */
	private static void setup(String text,
			String caption, String body, BitmapFont font,
			int x,int y,int w,int h){
		Platform.hideMessage();

		visible = true;
		MessageBox.text = text;
        MessageBox.caption = caption;
        MessageBox.body = body;
		MessageBox.font = font;
		boxX = x;
		boxY = y;
		boxWidth = w;
        boxHeight = h;

        int captionHeight = caption == null ? 0 : PanelRenderer.getTitleHeight();
        textX = boxX+PanelRenderer.getIconInset()+5;
        textY = boxY+PanelRenderer.getIconGap()+captionHeight+5;
        textWidth = boxWidth-(PanelRenderer.getIconInset()<<1)-10;
        textHeight = boxHeight-PanelRenderer.getIconGap()-PanelRenderer.barHeightFor(false)
                -captionHeight-10;
		
        wrappedLines=font.wrap(text, textWidth);
        lineCount = wrappedLines[1].length;
        linesPerPage=textHeight/font.getHeight();

        linesPerPage = Math.min(linesPerPage,
                lineCount);
        // Example: with 100 pixels, a 10-pixel font and 15 lines, 10 fit, fewer than 15, so it
        // recounts with 70 pixels and shows 7 lines per page.
        if(linesPerPage<lineCount){// a page cannot hold it all: recount with less height
            int reducedHeight=textHeight-30;
            linesPerPage=reducedHeight/font.getHeight();
            linesPerPage=Math.min(linesPerPage
                    ,lineCount);
        }
        scrollOffset = 0;
		
		arrowOffset=Integer.parseInt(GameLoop.getProperty(
		        "Glu-Textbox-bottom-arrow-offset", "0"));
	}

    public static void relayout(){
        setup(text, caption, body, font,
                boxX, boxY, boxWidth, boxHeight);
    }
}
