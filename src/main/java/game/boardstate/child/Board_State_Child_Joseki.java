/*
 * A child in the joseki tree. Its positionList is one of two kinds. If the first character is not
 * uppercase, it is a string of two-character locations to walk one move at a time. Otherwise it
 * holds properties: X for children, CR, MA, SQ, TR and LB for markings, AW, AB and AE for stones,
 * and K for a comment whose '$' marks become line breaks. convertPositionList turns those
 * properties into a Board_State_Joseki. When the list is empty and the id is not negative,
 * getBoardState first loads it from Sql_Joseki.
 */
package game.boardstate.child;

import game.boardstate.Board_State;
import game.boardstate.Board_State_Joseki;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.Orientation;
import game.enums.Board_Figure;
import game.image.drawobject.DrawObject;
import game.sql.sql_database.Sql_Joseki;

import java.util.ArrayList;
import java.util.List;

public class Board_State_Child_Joseki extends Board_State_Child {

    private final Sql_Joseki db;
    private final int id;
    /**
     * Not final, because it is filled from the database on first use and then kept.
     */
    private String positionList;


    public Board_State_Child_Joseki(byte orientation, short location, byte colour, Sql_Joseki db, int id, String positionList) {
        super(orientation, location, colour);

        this.db = db;
        this.id = id;
        this.positionList = positionList;
    }


    /**
     * The new orientation replaces the current one rather than being added to it; the id and list
     * are carried over unchanged.
     */
    public Board_State_Child_Joseki getWithOrientation(Orientation orientation) {
        return new Board_State_Child_Joseki(orientation.getOrientation(), orientation.rotateLocation(getLocation()),
                getColour(), db, id, positionList);
    }


    @Override
    Board_State getBoardState(MoveCheck board_state, byte orientation, short location, Board_State parent) {
        byte[] board = board_state.getNewBoardLayout();
        byte active_player = board_state.getNextActivePlayer();

        // Children made from a move string get id -1, so they never query the database. An empty
        // list then leads to the leaf state built in the else branch.
        if (positionList.isEmpty() && id >= 0) {
            positionList = db.getChildren(id);
        }

        Board_State board_state_output;
        if (!positionList.isEmpty()) {
            // Property names start with an uppercase letter, so any other first character marks a
            // move string.
            if (!Character.isUpperCase(positionList.charAt(0))) {
                Orientation rotate = new Orientation(orientation);
                // Example: "ddpq" places "dd", rotated by the orientation, and passes "pq" on to
                // the single child.
                short childLocation = rotate.rotateLocation(positionList.substring(0, 2));

                List<Board_State_Child_Joseki> children = new ArrayList<>();
                children.add(new Board_State_Child_Joseki(orientation, childLocation, active_player, db, -1,
                        positionList.substring(2)));

                // A step inside a move string has no labels and an empty comment.
                board_state_output = new Board_State_Joseki(children, new ArrayList<>(), board, location, "",
                        orientation, active_player, parent, board_state.get_black_capture_count(), board_state.get_white_capture_count());
            } else {
                // Position list holds properties
                board_state_output = convertPositionList(board, orientation, location, active_player, parent, board_state);
            }
        } else {
            board_state_output = new Board_State_Joseki(new ArrayList<>(), new ArrayList<>(), board, location, "",
                    orientation, active_player, parent, board_state.get_black_capture_count(), board_state.get_white_capture_count());
        }

        return board_state_output;
    }


    private Board_State convertPositionList(byte[] boardState, byte orientation, short location, byte colour,
                                            Board_State parent, MoveCheck board_position) {
        Orientation rotation = new Orientation(orientation);

        /*
            Children
         */
        List<Board_State_Child_Joseki> childList = new ArrayList<>();

        // Entries are separated by ';' and each has the form hexId:location followed by an
        // optional orientation. For example, "1a:dd3" gives id 26, location "dd", and orientation
        // 3 added to this state's orientation.
        String child = getProp(positionList, "X");
        if (!child.isEmpty()) {
            String[] children;
            if (child.contains(";")) {
                // Contains multiple children
                children = child.split(";");
            } else {
                children = new String[1];
                children[0] = child;
            }

            for (String aChild : children) {
                int indexOf = aChild.indexOf(":");
                String childLocation = aChild.substring(indexOf + 1, indexOf + 3);
                String orientationString = aChild.substring(aChild.indexOf(":") + 3);

                Orientation childOrientation = new Orientation(orientation);

                // An empty orientation suffix adds 0, so the child keeps this state's orientation.
                childOrientation.addOrientation(orientationString.isEmpty() ? (byte) 0 : Byte.parseByte(orientationString));

                // The location is rotated by this state's orientation only. The child's colour is
                // the player to move next, and its empty list makes it load from the database.
                childList.add(new Board_State_Child_Joseki(childOrientation.getOrientation(), rotation.rotateLocation(childLocation),
                        colour, db, Integer.parseInt(aChild.substring(0, aChild.indexOf(":")), 16), ""));
            }
        }

        /*
            DrawObjects
         */
        List<DrawObject> drawObjectList = new ArrayList<>();
        // Shape markers skip any entry that contains ':'; only LB entries carry label text.
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "CR"));
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "MA"));
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "SQ"));
        drawObjectList.addAll(getLabelDrawList(positionList, rotation, "TR"));
        drawObjectList.addAll(getLBDrawList(positionList, rotation, "LB"));

        /*
            Board State. Place stones on the board
         */
        boardState = addLocations(boardState, getProp(positionList, "AW"), (byte) 2, rotation);
        boardState = addLocations(boardState, getProp(positionList, "AB"), (byte) 1, rotation);
        boardState = addLocations(boardState, getProp(positionList, "AE"), (byte) 0, rotation);



        /*
            Board_State_Joseki
         */

        return new Board_State_Joseki(childList, drawObjectList, boardState, location, getProp(positionList, "K").replace("$", "\n"),
                orientation, colour, parent, board_position.get_black_capture_count(), board_position.get_white_capture_count());
    }

    /**
     * @param line line to search through
     * @param prop letters of property
     * @return returns property value
     */

    private String getProp(String line, String prop) {
        // Finds the first "prop[" and takes its value up to the ']' that closes the run of
        // adjacent groups. For "AB[dd][pp]C", the value is "dd][pp", and callers strip ']' and
        // split on '['. A missing property gives "".
        String property = prop + "[";

        int start = line.indexOf(property);
        int maxEnd = line.length() - 1;

        if (start != -1) {
            // Line has this property
            start += property.length();

            int end = line.indexOf("]", start);
            // The end < maxEnd check keeps charAt(end + 1) inside the string when the value closes
            // at the very end.
            while (end < maxEnd && line.charAt(end + 1) == '[') {
                // Contains multiple values
                end = line.indexOf("]", end + 1);
            }

            return line.substring(start, end);
        } else {
            return "";
        }
    }


    private List<DrawObject> getLabelDrawList(String data, Orientation rotate, String name) {
        List<DrawObject> ret = new ArrayList<>();

        String propValue = getProp(data, name);

        if (!propValue.isEmpty()) {
            String[] values;
            // Several values look like "dd][pp", which becomes "dd" and "pp". A single value has
            // no ']' and is used as it is.
            if (propValue.contains("]")) {
                values = propValue.replace("]", "").split("\\[");
            } else {
                values = new String[]{propValue.replace("[", "")};
            }

            for (String value : values) {
                if (!value.contains(":")) {
                    // Not a label
                    ret.add(new DrawObject(name, rotate.rotateLocation(value), Board_Figure.init(name), ""));
                }
            }
        }
        return ret;
    }


    private List<DrawObject> getLBDrawList(String data, Orientation rotate, String name) {
        List<DrawObject> ret = new ArrayList<>();

        String labelValue = getProp(data, name);

        if (!labelValue.isEmpty()) {
            // "dd:A][pp:B" gives "dd:A" and "pp:B". Every entry needs a colon, because the text
            // before it is the location and the text after it is the label.
            String[] labels = labelValue.replace("]", "").split("\\[");


            for (String aLabel : labels) {
                int indexOf = aLabel.indexOf(":");
                short loc = rotate.rotateLocation(aLabel.substring(0, indexOf));

                ret.add(new DrawObject(name, loc, Board_Figure.init(name), aLabel.substring(indexOf + 1)));
            }
        }
        return ret;
    }


    private byte[] addLocations(byte[] boardState, String data, byte color, Orientation rotate) {
        if (!data.isEmpty()) {
            String[] values = data.replace("]", "").split("\\[");

            for (String value : values) {
                if (!value.contains(":")) {
                    // Not a label
                    boardState[rotate.rotateLocation(value)] = color;
                }
            }
        }
        return boardState;
    }
}
