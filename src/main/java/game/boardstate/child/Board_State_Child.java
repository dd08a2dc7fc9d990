/*
 * Base for one move that leads out of a board state. Each child keeps a board location, an
 * orientation and a stone colour. getBoardState stores the location it is given, then lets the
 * subclass build the next Board_State with the stored orientation. Both constructors decode a
 * colour flag that is packed into the orientation value.
 */
package game.boardstate.child;

import game.boardstate.Board_State;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.Orientation;
import game.enums.Board_Figure;
import game.image.drawobject.DrawObject;

public abstract class Board_State_Child {
    /**
     * Not final, because getBoardState overwrites it with the location actually played.
     */
    private short location;
    private final byte orientation;
    private final byte colour;

    Board_State_Child(byte orientation, short location, byte colour) {
        this.location = location;

        // An orientation of 32 or more carries colour 1 and one of 16 or more carries colour 2,
        // and the flag is removed. For example, 33 gives orientation 1 and colour 1. Below 16, the
        // colour argument is kept.
        if (orientation >= 32) {
            orientation -= 32;
            colour = 1;
        } else if (orientation >= 16) {
            orientation -= 16;
            colour = 2;
        }

        this.orientation = orientation;
        this.colour = colour;
    }


    /**
     * @param orientationLocation Location + 1000 * orientation
     */
    Board_State_Child(int orientationLocation, byte parentOrientation, byte colour) {
        // Example: 34123 gives 34 here, which becomes orientation 2 with colour 1, and 123 as the
        // location.
        byte newOrientation = (byte) (orientationLocation / 1000);

        if (newOrientation >= 32) {
            newOrientation -= 32;
            colour = 1;
        } else if (newOrientation >= 16) {
            newOrientation -= 16;
            colour = 2;
        }

        this.colour = colour;

        Orientation new_orientation = new Orientation(parentOrientation);
        // The location is rotated by the parent's orientation only; after that, the child's own
        // orientation is added on top.
        this.location = new_orientation.rotateLocation((short) (orientationLocation % 1000));
        new_orientation.addOrientation(newOrientation);
        this.orientation = new_orientation.getOrientation();
    }


    public boolean isLocation(short location) {return this.location == location;}


    public short getLocation() {return location;}


    public byte getColour() {return colour;}


    /**
     * Default of one game; the games child overrides this with its database count.
     */
    public int getGameAmount() {return 1;}


    /**
     * The label text is the count the caller passes in.
     */
    public DrawObject getDrawObject(int count) {
        return new DrawObject("LB", location, Board_Figure.LABEL, "" + count);
    }

    /**
     * Records the location chosen for this move, then delegates with the orientation fixed at
     * construction.
     */
    public Board_State getBoardState(MoveCheck board_position, short location, Board_State parent) {
        this.location = location;
        return getBoardState(board_position, orientation, location, parent);
    }


    abstract Board_State getBoardState(MoveCheck board, byte orientation, short location, Board_State parent);

}
