/*
 * A child whose next position comes from the games database. It carries the number of games, the
 * number of black wins, a played-by-searched-player flag, a record id and a filter. getBoardState
 * asks Sql_Games to build the state for that id. compareTo orders children so the ones with more
 * games come first.
 */
package game.boardstate.child;

import android.support.annotation.NonNull;

import game.boardstate.Board_State;
import game.boardstate.helper.MoveCheck;
import game.sql.sql_database.Sql_Games;
import game.sql.sql_database.Sql_Games_Filter;

public class Board_State_Child_Game extends Board_State_Child implements Comparable<Board_State_Child_Game> {
    public final Sql_Games db;
    private final int id;
    private final Sql_Games_Filter.Games_Filter_Data filter;
    private final int blackWins;
    private final int gameAmount;
    private final boolean playedByPlayer;


    public Board_State_Child_Game(int orientationLocation, byte orientation, byte colour, Sql_Games db, int gameAmount, int blackWinAmount,
                                  boolean playedBySearchedPlayer, int id, Sql_Games_Filter.Games_Filter_Data filter) {
        // orientationLocation packs the location plus 1000 times the orientation, and the base
        // constructor decodes it.
        super(orientationLocation, orientation, colour);
        this.db = db;
        this.id = id;
        this.filter = filter;
        this.blackWins = blackWinAmount;
        this.gameAmount = gameAmount;
        this.playedByPlayer = playedBySearchedPlayer;
    }


    @Override
    Board_State getBoardState(MoveCheck board_state, byte orientation, short location, Board_State parent) {
        // The id and filter are passed with the board, orientation and location, so the database
        // can build the next state.
        return db.getBoardState(id, board_state, orientation, location, parent, filter);
    }


    @Override
    public int getGameAmount() {return gameAmount;}


    public int getBlackWinAmount() {return blackWins;}


    public boolean isPlayedBySearchedPlayer() {return playedByPlayer;}


    /**
     * Example: for counts 10 and 3, comparing 10 with 3 gives 3 - 10 = -7, so the child with 10
     * games sorts first.
     */
    @Override
    public int compareTo(@NonNull Board_State_Child_Game o) {
        // By adding the opposite order, the highest amount will be shown first in the list
        return o.gameAmount - gameAmount;
    }
}
