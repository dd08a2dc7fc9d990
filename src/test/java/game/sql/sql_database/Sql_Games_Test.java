/*
 * Imports four small tables into a Sql_Games database named games_test and reads the game tree
 * from it. The tests check the game and black-win counts of each continuation, with and without a
 * Sql_Games_Filter, and the end-of-game comments built from the format string. They also follow
 * the moves a single game replays through getNext, and a Board playing those moves. Every test
 * runs on the tables that import_games loads before it.
 */
package game.sql.sql_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import game.Board;
import game.boardstate.Board_State;
import game.boardstate.Board_State_Game;
import game.boardstate.child.Board_State_Child;
import game.boardstate.child.Board_State_Child_Game;
import game.errors.IllegalPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Sql_Games_Test
{
    private Context context;
    private Sql_Games games;

    private void table(String name, String... rows) throws IOException
    {
        games.addTable(name, new ByteArrayInputStream((String.join("\n", rows) + "\n").getBytes()));
    }

    /**
     * From the empty board, position 1 (dd) is reached by games 1 and 2, which part at positions
     * 3 and 4; position 2 (pd) by game 3 alone. Game 1's line after position 3 plays dd again.
     */
    @Before
    public void import_games() throws IOException
    {
        context = RuntimeEnvironment.getApplication();
        // The format takes seven values in order: black's name and rank, white's name and rank,
        // the date, the result and the komi, as the comments the second test reads show.
        games = new Sql_Games(context, "games_test", 1, "%1$s (%2$s) - %3$s (%4$s), %5$s, %6$s, komi %7$s");
        games.resetCount();
        table("player_names", "1;Ann", "2;Bo");
        table("game_info", "1;2001-01-01;1;125;2;103;65;1;1060", "2;2002-02-02;2;95;1;120;60;12;1",
                "3;2003-03-03;1;129;2;129;55;0;1288300");
        // Each positions row gives a parent position, the position and its point: 60 is 3 * 19 +
        // 3, dd, and 288 is 15 * 19 + 3.
        table("positions", "0;1;60", "0;2;72", "1;3;288", "1;4;300");
        // Each game_included row gives a position and the first and last game that reach it.
        // Position 0 thus counts games 1 to 3, and position 3 game 1 alone.
        table("game_included", "0;1;3", "1;1;2", "2;3;3", "3;1;1", "4;2;2");
        // 2 + 3 + 4 + 5 rows were imported, 14.
        assertEquals(14, games.getCount());
        games.updateAllTables("1");
    }

    private String comment(Board_State state)
    {
        View view = state.set_comment_view(context, new FrameLayout(context));
        // Unlike in the joseki test, the view that set_comment_view gives here is itself the
        // TextView.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void counts_and_black_wins_of_each_continuation_under_a_filter()
    {
        List<Board_State_Child> children = games.getRoot().get_children();
        assertEquals(2, children.size());
        Board_State_Child_Game dd = (Board_State_Child_Game) children.get(0);
        assertEquals(60, dd.getLocation());
        assertEquals(2, dd.getGameAmount());
        // Of games 1 and 2, only game 1 ends B+R, so there is one black win.
        assertEquals(1, dd.getBlackWinAmount());
        assertEquals(3, ((Board_State_Game) games.getRoot()).getGameCount());

        Sql_Games_Filter filter = new Sql_Games_Filter();
        filter.set_komi_min(6);
        filter.set_player("1", 1);
        // Game 3 has komi 5.5, stored as 55, which falls below the bound of 6. So pd drops out and
        // dd is the only child left.
        Board_State_Game root = games.get_root(filter.get_games_filter_data());
        // Komi 6 or more leaves games 1 and 2; Ann played black in game 1.
        assertEquals(2, root.getGameCount());
        children = root.get_children();
        assertEquals(1, children.size());
        assertTrue(((Board_State_Child_Game) children.get(0)).isPlayedBySearchedPlayer());
    }

    @Test
    public void game_end_comment_gives_ranks_results_and_komi_and_replays_the_rest() throws IllegalPlay
    {
        Board_State dd = games.getRoot().getChildAt((short) 60);
        assertEquals("Ann (5p) - Bo (3d), 2001-01-01, B+R, komi 6.5", comment(dd.getChildAt((short) 288)));
        // Game 2 parts at position 4, pp, which is 15 * 19 + 15 = 300.
        assertEquals("Bo (5k) - Ann (20d), 2002-02-02, W+T, komi 6", comment(dd.getChildAt((short) 300)));

        Board_State pd = games.getRoot().getChildAt((short) 72);
        // Position 2 is reached by game 3 alone, so that game's end comment already shows on pd.
        assertEquals("Ann (9p) - Bo (9p), 2003-03-03, B+, komi 5.5", comment(pd));
        // Once one game remains, getNext gives the point of its next stored move and getChildAt
        // plays it.
        Board_State next = pd.getChildAt(pd.getNext());
        assertEquals(288, next.getLocation());
        assertEquals(300, (short) next.getNext());
        Board_State last = next.getChildAt(next.getNext());
        assertEquals(2, last.get_board_state()[288]);
        // After black's pd, 288 is white's move and 300 black's again.
        assertEquals(1, last.get_board_state()[300]);
        // -1, read as a short, marks that the game has no further move.
        assertEquals(-1, (short) last.getNext());
    }

    @Test
    public void future_moves_of_one_game_stop_before_a_move_on_an_occupied_point() throws Exception
    {
        // A proxy listener answers every call with null, so the Board runs with no screen behind
        // it.
        Board board = new Board(games.getRoot(), (Board.Board_Change_Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Board.Board_Change_Listener.class}, (proxy, method, args) -> null));
        board.play_move((short) 60);
        // play_move runs on a daemon thread joined for at most ten seconds, so a hang fails the
        // assertion instead of stalling the run.
        Thread play = new Thread(() -> board.play_move((short) 288));
        play.setDaemon(true);
        play.start();
        play.join(10_000);
        assertFalse(play.isAlive());
        // The empty board, dd and game 1's move; its next move, on dd, isn't stored as a future move.
        assertEquals(2, board.get_max_history_slider());
        // The current slider stays on the last stored move, game 1's move at 288.
        assertEquals(2, board.get_current_history_slider());
    }
}
