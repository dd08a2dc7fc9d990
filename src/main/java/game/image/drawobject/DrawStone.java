/*
 * A stone mark at a board point with a boolean colour. Its rotated copy keeps the text and colour
 * and starts unselected.
 */
package game.image.drawobject;

import android.graphics.Canvas;

import game.boardstate.helper.Orientation;
import game.image.drawobject.draw_figure.Figure_Abstract;

public class DrawStone extends DrawAbstract{
    private final boolean stone_colour;
    private final Figure_Abstract figure;

    public DrawStone(short location, String text, boolean colour){
        super(location, text);
        this.stone_colour = colour;
        this.figure = null;
    }

    public boolean get_stone_colour(){ return stone_colour; }

    @Override
    public DrawAbstract getWithOrientation(Orientation rotate) {
        return new DrawStone(rotate.rotateLocation(get_location()), get_text(), stone_colour);
    }

    @Override
    public void draw(Canvas canvas) {
        if(figure != null)
            figure.draw(canvas);
    }
}
