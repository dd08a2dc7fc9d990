/*
 * A child for free play. It starts at placeholder location 500. When followed, it builds either a
 * Board_State_Play with a new play child for the next move, or a Board_State_Score when this move
 * and the parent's move are both PASS. With saveBranches on, the built state is cached and reused,
 * and a fresh placeholder is added to the parent so another move can be tried from there. With
 * saveBranches off, a new state is built on every call.
 */
package game.boardstate.child;

import game.boardstate.Board_State;
import game.boardstate.Board_State_Play;
import game.boardstate.Board_State_Score;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.PlaySettings;
import game.enums.Board_Size;

public class Board_State_Child_Play extends Board_State_Child {
    private final Board_Size board_size;
    private final int moveCount;
    private final PlaySettings playSettings;

    /**
     * Cache of the state built by the first getBoardState; it is reused only while saveBranches is
     * on.
     */
    private Board_State thisBoardState;


    public Board_State_Child_Play(Board_Size board_size, byte player, int moveCount, PlaySettings playSettings) {
        // Orientation 0 and location 500 mark a move that has not been played yet; isLocation
        // treats 500 as matching any tap.
        super((byte) 0, (short) 500, player);

        this.board_size = board_size;
        this.moveCount = moveCount;
        this.playSettings = playSettings;

        this.thisBoardState = null;
    }


    @Override
    Board_State getBoardState(MoveCheck board_state, byte orientation, short location, Board_State parent) {
        // Builds a state when nothing is cached, or on every call when branches are not saved.
        if (thisBoardState == null || !playSettings.saveBranches) {
            // Both this move and the parent's move must be at PASS to start scoring.
            if (location == MoveCheck.PASS && parent.getLocation() == MoveCheck.PASS) {
                // PASS twice in a row starts the scoring
                thisBoardState = new Board_State_Score(board_size, board_state.getNewBoardLayout(), location,
                        board_state.getNextActivePlayer(), parent, board_state.get_black_capture_count(),
                        board_state.get_white_capture_count(), playSettings.show_new_game_button, playSettings.komi, playSettings.scoring);
            } else {
                thisBoardState = new Board_State_Play(board_size, board_state.getNewBoardLayout(), location, moveCount,
                        board_state.getNextActivePlayer(), playSettings, parent, board_state.getIllegalMoves()
                        , board_state.get_black_capture_count(), board_state.get_white_capture_count());
                // The next placeholder is for the other player and counts one move further.
                thisBoardState.addChild(new Board_State_Child_Play(board_size, board_state.getNextActivePlayer(), moveCount + 1, playSettings));
            }
        }

        if (playSettings.saveBranches) {
            // Add a new play child to the parent
            parent.addChild(new Board_State_Child_Play(board_size, getColour(), moveCount, playSettings));
        }

        return thisBoardState;
    }

    @Override
    public boolean isLocation(short location) {
        // Matches any location while this child is a placeholder or while branches are not saved;
        // otherwise it matches only its own played location.
        return getLocation() == 500 || getLocation() == location || !playSettings.saveBranches;
    }
}
