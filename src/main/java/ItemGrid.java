/**
 * Draws a horizontal bar from three sprites: a left cap at the origin, the middle tile repeated
 * across the span between the caps, and a right cap ending at origin plus width. setWidth stores
 * the width and counts, rounding up, how many tiles cover that span.
 */
public final class ItemGrid {
    Platform leftCap
            =Platform.loadDefaultSprite();
    private Platform itemTile
            =Platform.loadSprite(33554805);
    private Platform rightCap
            =Platform.loadSprite(33555102);

    int originX;
    int originY;
    int width;
    private int columns;

    ItemGrid(){
        setOrigin(0,0);
        setWidth(0);
    }

    public final void setOrigin(int x, int y){
        originX=x;
        originY=y;
    }

    public final void setWidth(int width){
        this.width=width;
        int inner=width-(leftCap.width()
                +rightCap.width());
        columns=inner/itemTile.width();
        // Rounds up the count: a 50-pixel span with 20-pixel tiles gives 2 columns, plus 1 for the
        // 10 pixels left over.
        if(inner%itemTile.width()>0)
            columns++;
    }

    public final void draw(){
        leftCap.drawAt(originX,originY);
        int inner=width-(leftCap.width()
                +rightCap.width());
        PanelRenderer.drawTiled(itemTile,originX+leftCap.width(),originY,inner,itemTile.height());
        rightCap.drawTransformed(originX+width-rightCap.width(),
                originY, 0);
    }
}
