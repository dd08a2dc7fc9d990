/*
 * Figure subclass whose draw override leaves the given canvas unchanged.
 */
package game.image.drawobject.draw_figure;

import android.graphics.Canvas;

/* X figure */
public class Figure_Cross extends Figure_Abstract {
    
    @Override
    public void draw(Canvas canvas) {
    }
    
}
