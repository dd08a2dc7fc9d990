/*
 * Figure subclass whose draw override has an empty body, so it paints nothing.
 */
package game.image.drawobject.draw_figure;

import android.graphics.Canvas;

/* circle figure */
public class Figure_Circle extends Figure_Abstract {

    @Override public void draw(Canvas canvas) {
    }
}
