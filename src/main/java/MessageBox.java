public final class MessageBox {
	public static boolean visible;
	public static String caption;
	static int arrowOffset;
	private static String title;
	public static int scrollOffset;
	public static char[][] wrappedLines;
	public static int boxY;
	public static int boxX;          // left edge of the box
	public static int boxWidth;      // width of the box
	public static int lineCount;        // number of wrapped lines
	public static int textHeight;
	public static int reservedX;
	public static int linesPerPage;
	public static String hint;
	public static int textWidth;
	public static BitmapFont listener;
	public static int textX, textY;  // where the text is drawn
	public static int boxHeight;
	
	public static void show(String title,String caption, BitmapFont listener){
        setup(title, caption, null, listener, 0, 0,
                GameLoop.screenWidth,GameLoop.screenHeight);
	}

    /** Lays the box out and keeps what it shows. */
	private static void setup(String title,
			String caption, String body, BitmapFont listener,
			int x,int y,int w,int h){
		Platform.hideMessage();

		visible = true;
		MessageBox.title = title;
        MessageBox.caption = caption;
        MessageBox.hint = body;
		MessageBox.listener = listener;
		boxX = x;
		boxY = y;
		boxWidth = w;
        boxHeight = h;

        // Text is pushed down by the caption bar only when a caption exists.
        int captionHeight = caption == null ? 0 : PanelRenderer.getTitleHeight();
        textX = boxX+PanelRenderer.getIconInset()+5;
        textY = boxY+PanelRenderer.getIconGap()+captionHeight+5;
        textWidth = boxWidth-(PanelRenderer.getIconInset()<<1)-10;
        textHeight = boxHeight-PanelRenderer.getIconGap()-PanelRenderer.barHeightFor(false)
                -captionHeight-10;
		
        wrappedLines=listener.wrap(title, textWidth);
        // The line count comes from the second row of the wrapped result.
        lineCount = wrappedLines[1].length;
        linesPerPage=textHeight/listener.getHeight();

        linesPerPage = Math.min(linesPerPage,
                lineCount);
        // When the text overflows a page, 30 pixels are held back and the page size is recomputed,
        // for example 200 at 20 per line gives 10, then 170 gives 8.
        if(linesPerPage<lineCount){// a page cannot hold it all: recount with less height
            int reducedHeight=textHeight-30;
            linesPerPage=reducedHeight/listener.getHeight();
            linesPerPage=Math.min(linesPerPage
                    ,lineCount);
        }
        scrollOffset = 0;
		
		// The property must parse as an integer; a missing one gives 0.
		arrowOffset=Integer.parseInt(GameLoop.getProperty(
		        "Glu-Textbox-bottom-arrow-offset", "0"));
	}

    public static void relayout(){
        setup(title, caption, hint, listener,
                boxX, boxY, boxWidth, boxHeight);
    }
}
