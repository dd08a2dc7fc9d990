/*
 * Figure subclass whose draw method has no statements, so it draws nothing.
 */
package game.image.drawobject.draw_figure;

import android.graphics.Canvas;

/* triangle figure */
public class Figure_Triangle extends Figure_Abstract {
    
    @Override
    public void draw(Canvas canvas) {
    }
    
}
