/*
 * A text-only mark at a board point. Rotating it gives a new, unselected DrawText with the same
 * text at the rotated index.
 */
package game.image.drawobject;

import android.graphics.Canvas;

import game.boardstate.helper.Orientation;
import game.image.drawobject.draw_figure.Figure_Abstract;

public class DrawText extends DrawAbstract {
    private int colour;
    private final Figure_Abstract figure;

    public DrawText(short location, String text){
        super(location, text);
        colour = 0;
        this.figure = null;
    }

    @Override
    public DrawAbstract getWithOrientation(Orientation rotate) {
        return new DrawText(rotate.rotateLocation(get_location()), get_text());
    }

    @Override
    public void draw(Canvas canvas) {
        if(figure != null)
            figure.draw(canvas);
    }
}
