/*
 * Figure subclass whose draw override is empty, so nothing is painted.
 */
package game.image.drawobject.draw_figure;

import android.graphics.Canvas;

/** square figure */
public class Figure_Square extends Figure_Abstract {

    @Override
    public void draw(Canvas pCanvas) {
    }

}
