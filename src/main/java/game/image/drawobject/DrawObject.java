/*
 * Holds what is drawn at one board point: its figures, a list of draw-type strings, text and a
 * selection flag, as used by Board_Image.selectLocation. The three constructors differ in what
 * they fill: one draw type and one figure; the caller's figure list with no draw types; or one
 * figure with empty text. Equality and hash depend only on the location, so objects with different
 * figures at the same point compare equal.
 */
package game.image.drawobject;

import android.util.Log;

import game.boardstate.helper.Orientation;
import game.enums.Board_Figure;

import java.util.ArrayList;
import java.util.List;

public class DrawObject {
    private boolean isSelected;
    private final short location;
    private final List<Board_Figure> figures;
    private String text;
    private final List<String> drawTypes;

    public DrawObject(String drawTypeOne, short location, Board_Figure figureOne, String text) {
        this.drawTypes = new ArrayList<>();
        this.drawTypes.add(drawTypeOne);
        this.figures = new ArrayList<>();
        this.figures.add(figureOne);
        this.location = location;
        this.isSelected = false;
        this.text = text;
    }
    public DrawObject(short location, List<Board_Figure> figures, String text) {
        this.drawTypes = new ArrayList<>();
        // The caller's list is stored, not copied.
        this.figures = figures;
        this.location = location;
        this.isSelected = false;
        this.text = text;
    }
    public DrawObject(short location, Board_Figure figureOne) {
        this.drawTypes = new ArrayList<>();
        this.figures = new ArrayList<>();
        this.figures.add(figureOne);
        this.location = location;
        this.isSelected = false;
        this.text = "";
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setTextString(String text) {
        this.text = text;
    }

    public void addDrawTypes(List<String> drawTypeList) {
        // Keeps insertion order and skips any type already present, including repeats within
        // `drawTypeList`.
        for(String newDrawType : drawTypeList) {
            if(!drawTypes.contains(newDrawType)) {
                drawTypes.add(newDrawType);
            }
        }
    }

    /**
     * Returns the live list, so changes by the caller affect this object.
     */
    public List<String> getDrawTypes() { return drawTypes; }
    public Boolean isSelected() { return isSelected; }

    public short getLocation() { return location; }
    public String getTextString() { return text; }

    public DrawObject getWithOrientation(Orientation rotate) {
        // Keeps only the first draw type and the first figure, and the copy starts unselected.
        // This needs at least one of each, so objects from the second or third constructor throw
        // here unless addDrawTypes was called first.
        return new DrawObject(this.drawTypes.get(0), rotate.rotateLocation(location), figures.get(0), text);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if(o instanceof Short) {
            Log.d("compare short", "check " + ((Short) o) + " " + location + " " + (((Short) o)  == location));
            ret = (((Short) o) == location);
        } else if(o instanceof DrawObject) {
            ret = ((DrawObject) o).location == location;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        return location;
    }
}
