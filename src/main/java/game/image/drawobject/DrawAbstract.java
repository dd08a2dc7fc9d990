/*
 * Abstract base for a mark at one board point. It stores a point index, text and a selection flag.
 * Subclasses draw themselves on a Canvas and build a copy for a new Orientation. Equality and hash
 * use only the location, and equals also accepts a Short holding the same index.
 */
package game.image.drawobject;

import android.graphics.Canvas;
import android.util.Log;

import game.boardstate.helper.Orientation;

public abstract class DrawAbstract {
    private final short location;
    private boolean is_selected;
    private final String text;

    public DrawAbstract(short location, String text){
        this.location = location;
        this.text = text;
        this.is_selected = false;
    }

    public void setSelected(boolean selected) {
        this.is_selected = selected;
    }

    public abstract void draw(Canvas canvas);

    public abstract DrawAbstract getWithOrientation(Orientation rotate);

    public Boolean isSelected() { return is_selected; }

    public short get_location() { return location; }

    public String get_text() { return text; }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if(o instanceof Short) {
            Log.d("compare short", "check " + ((Short) o) + " " + location + " " + (((Short) o)  == location));
            ret = (((Short) o) == location);
        } else if(o instanceof DrawAbstract) {
            ret = ((DrawAbstract) o).location == location;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        return location;
    }
}
