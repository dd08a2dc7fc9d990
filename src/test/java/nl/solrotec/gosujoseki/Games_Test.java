/*
 * Drives the games screen on the bundled sample database through App_Runner's helpers. It covers
 * the list of continuations with its game counts and win bars, a position that belongs to a single
 * game, and the filter dialog, whose count updates as each field changes. Every check reads board
 * points and comment text as strings, so a change to their format breaks these asserts.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import game.enums.Board_Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class Games_Test
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The continuation list is the first child of the boardComment view group, so this cast fails
     * if that layout puts another view first.
     */
    private static ListView list(Activity_Main activity)
    {
        return (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.boardComment)).getChildAt(0);
    }

    @Test
    public void list_shows_counts_shares_and_win_bars_and_a_row_plays_its_move() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_games);
        ListView list = list(activity);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(" [1:] [5] [(41%)]", texts(list.getChildAt(0)));
        // Black won three of the five games that start at pd, two of the four at qd.
        assertEquals(60, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progressbar)).getProgress());
        assertEquals(" [2:] [4] [(33%)]", texts(list.getChildAt(1)));
        assertEquals(50, ((ProgressBar) list.getChildAt(1).findViewById(R.id.progressbar)).getProgress());
        // Row 1, the most played move, also appears as a label on the board at (15, 3).
        assertEquals("[LB]1", point(activity, at(15, 3)));

        // Clicking the second row plays its move, (16, 3), as black. The looper must be idled
        // before the board and the list show the result.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[BlackStone, CS]", point(activity, at(16, 3)));
        // The list now holds qd's continuations: dd in two of the four games.
        assertEquals(" [1:] [2] [(50%)]", texts(list(activity).getChildAt(0)));
    }

    @Test
    public void line_of_one_game_shows_its_details_and_replays_the_rest() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_games);
        // (2, 3) leads to a single game, so the comment shows that game's players, date, result
        // and komi instead of a list.
        tap(activity, Board_Size.SIZE_19_19, 2, 3);
        assertEquals(" [Kong Jie (9p) vs Cho Chikun (9p)\nDate: 2014-01-05\nResult: W+\nKomi: 0]", comment(activity));
        // Three presses of next replay the rest of that game, and after the last move next is
        // disabled.
        click(activity, R.id.next);
        click(activity, R.id.next);
        click(activity, R.id.next);
        assertEquals("[WhiteStone, CS]", point(activity, at(15, 15)));
        assertEquals("[BlackStone]", point(activity, at(3, 15)));
        assertFalse(activity.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void filter_dialog_counts_games_live_and_shows_the_filtered_root() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_games);
        // Search opens the filter dialog, where all 12 sample games count before any filter is
        // set.
        click(activity, R.id.search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView count = dialog.findViewById(R.id.games_count);
        assertEquals("12", count.getText().toString());

        SearchView search = dialog.findViewById(R.id.player_one_search);
        // The favourites come first, before anything is typed.
        assertEquals(6, search.getSuggestionsAdapter().getCount());
        search.setQuery("Lee", false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, search.getSuggestionsAdapter().getCount());
        // A tap on the second suggestion, Lee Sedol.
        SearchView.SearchAutoComplete text = search.findViewById(R.id.search_src_text);
        // The item click is called directly with position 1, then the looper is idled so that the
        // query text and the count update.
        text.getOnItemClickListener().onItemClick(null, null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Lee Sedol", search.getQuery().toString());
        assertEquals("4", count.getText().toString());

        // Clicking the colour text makes it read Black, so only games where the chosen player had
        // black count, and four drop to two.
        click(dialog, R.id.player_one_text);
        assertEquals("Black", ((TextView) dialog.findViewById(R.id.player_one_text)).getText().toString());
        assertEquals("2", count.getText().toString());
        select(dialog, R.id.year_max, "2010");
        assertEquals("1", count.getText().toString());
        // A minimum komi of 7 leaves no game, and the show button is disabled while the count is
        // zero. Lowering the minimum to -10 brings the game back.
        select(dialog, R.id.komi_min, "7");
        assertEquals("0", count.getText().toString());
        assertFalse(dialog.findViewById(R.id.button_show_games).isEnabled());
        select(dialog, R.id.komi_min, "-10");
        assertEquals("1", count.getText().toString());
        assertTrue(dialog.findViewById(R.id.button_show_games).isEnabled());

        // Showing the games closes the dialog. The root now holds one game, so its details fill
        // the comment and only its first move, (15, 3), is labelled.
        click(dialog, R.id.button_show_games);
        assertFalse(dialog.isShowing());
        assertEquals(" [Lee Sedol (9p) vs Cho Hunhyun (9p)\nDate: 2003-03-15\nResult: W+T\nKomi: 6.5]",
                comment(activity));
        assertEquals("[LB]1", point(activity, at(15, 3)));
        assertEquals("", point(activity, at(16, 3)));
    }

    @Test
    public void search_on_a_root_that_is_one_game_line_opens_the_filter() throws Exception
    {
        // No stored continuations: the empty board shows the first game and its moves.
        Path data = data_copy(folder.getRoot().toPath());
        // An empty positions.txt in the copied data leaves no stored continuations for start_app
        // to load.
        Files.write(data.resolve("profull").resolve("positions.txt"), new byte[0]);
        Activity_Main activity = start_app(data);
        menu(activity, R.id.menu_games);
        assertTrue(comment(activity).startsWith(" [Go Seigen (9p) vs Takemiya Masaki (9p)"));

        click(activity, R.id.search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.games_count)).getText().toString());
    }

    /**
     * Chooses the spinner entry whose text equals entry. With no match the selection stays as it
     * was, and with several matches the last one wins. The looper is idled afterwards so the
     * selection's update has run before the caller checks the count.
     */
    private static void select(Dialog dialog, int id, String entry)
    {
        Spinner spinner = dialog.findViewById(id);
        for(int i = 0; i < spinner.getCount(); i++)
        {
            if(spinner.getItemAtPosition(i).toString().equals(entry))
                spinner.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }
}
