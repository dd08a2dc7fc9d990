package game.image.drawobject.draw_figure;

import android.graphics.Canvas;

/* base class for figures */
public abstract class Figure_Abstract {
    
    public abstract void draw( Canvas pCanvas );
    
}
