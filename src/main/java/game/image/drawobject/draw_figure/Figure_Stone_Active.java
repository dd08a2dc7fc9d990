/*
 * Figure subclass with an empty draw override that paints nothing.
 */
package game.image.drawobject.draw_figure;

import android.graphics.Canvas;

/* stone figure */
public class Figure_Stone_Active extends Figure_Abstract {
    
    @Override
    public void draw(Canvas canvas) {
    }
    
}
