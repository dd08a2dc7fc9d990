/*
 * A child that replays a fixed line of moves. positionList holds three-digit locations back to
 * back. Each getBoardState turns the first location into one child that carries the rest of the
 * string, so every step consumes three characters until the list is empty. Every state in the line
 * gets the same comment and database.
 */
package game.boardstate.child;

import game.boardstate.Board_State;
import game.boardstate.Board_State_Game;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.Orientation;
import game.sql.sql_database.Sql_Games;

import java.util.ArrayList;
import java.util.List;

public class Board_State_Child_Game_String extends Board_State_Child {
    private final String positionList;
    private final String comment;
    private final Sql_Games db;


    public Board_State_Child_Game_String(byte orientation, short location, byte colour, String positionList, String comment, Sql_Games db) {
        super(orientation, location, colour);

        this.positionList = positionList;
        this.comment = comment;
        this.db = db;
    }


    @Override
    Board_State getBoardState(MoveCheck board_position, byte orientation, short location, Board_State parent) {
        // The board and the next player come from the MoveCheck that was made for this move.
        byte[] board = board_position.getNewBoardLayout();
        byte active_player = board_position.getNextActivePlayer();

        Orientation rotate = new Orientation(orientation);

        List<Board_State_Child> children = new ArrayList<>();
        if (positionList.length() > 0) {
            // The first three characters are the next location. For example, "123045" yields 123,
            // rotated by this child's orientation, and "045" is passed on. The text must be digits
            // for Short.valueOf to parse it.
            short childLocation = rotate.rotateLocation(Short.valueOf(positionList.substring(0, 3)));

            // The child's colour is the player to move next.
            children.add(new Board_State_Child_Game_String(orientation, childLocation, active_player,
                    positionList.substring(3), comment, db));
        }

        // The line has no labels, and the shared comment is shown again at every step.
        return new Board_State_Game(comment, children, new ArrayList<>(), board, location, active_player, parent, board_position.get_black_capture_count()
                , board_position.get_white_capture_count(), db);
    }
}
