/*
 * Checks the practice screen, which shows a position and asks for the next move. It covers the
 * marks on the revealed answers, the next puzzle, puzzles made when the database holds one game,
 * the background puzzle maker ending when the difficulty drops, and the stored difficulty. The
 * tests reach the screen's private state through root_state and field, and they hold the lock on
 * the puzzle queue to control when the background maker can run.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import game.boardstate.helper.Orientation;
import game.enums.Board_Size;
import game.enums.Setting;
import game.sql.sql_database.Sql_Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Practice_Test
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The empty board's continuations, most played first: pd 5, qd 4, dp 2 and cd 1 game. */
    private static final String[] ROOT_MOVES = {"pd", "qd", "dp", "cd"};

    /**
     * The puzzle shows the empty board turned at random (the sample games are too few to walk
     * deeper); its lettered options are the continuations, turned the same way.
     */
    private static short[] puzzle_moves(Activity_Main activity)
    {
        // Collects every labelled point of the 19x19 board. The empty board has four
        // continuations, so four labels must be found.
        List<Integer> options = new ArrayList<>();
        for(int location = 0; location < 361; location++)
        {
            if(point(activity, location).startsWith("[LB]"))
                options.add(location);
        }
        assertEquals(4, options.size());
        // Tries each of the eight Orientation values on ROOT_MOVES and returns the first whose
        // turned points include every label. ROOT_MOVES' order is kept, so index 0 is still the
        // most played move.
        for(byte turn = 0; turn < 8; turn++)
        {
            short[] moves = new short[4];
            for(int i = 0; i < 4; i++)
                moves[i] = new Orientation(turn).rotateLocation(ROOT_MOVES[i]);
            List<Integer> turned = new ArrayList<>();
            for(short move : moves)
                turned.add((int) move);
            if(turned.containsAll(options))
                return moves;
        }
        throw new AssertionError("options " + options + " are not the empty board's continuations");
    }

    private static void tap(Activity_Main activity, int location)
    {
        // Turns a location back into x = location % 19 and y = location / 19, so location 180 is
        // (9, 9).
        App_Runner.tap(activity, Board_Size.SIZE_19_19, location % 19, location / 19);
    }

    @Test
    public void a_tap_reveals_the_answers_and_ok_gives_the_next_puzzle() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_practice);
        assertTrue(comment(activity).startsWith(" [Black to play] [Easy] [Medium] [Hard] [Gosu]"));
        short[] moves = puzzle_moves(activity);
        // Ok stays disabled until an answer is given.
        assertFalse(activity.findViewById(R.id.ok).isEnabled());

        // The centre, which no game played: a red X. pd and qd are within 10 points of the top move.
        int off_tree = at(9, 9);
        tap(activity, off_tree);
        // The tapped point gets LBR with an X, the red mark, while LBG goes to pd and qd but not
        // to cd.
        assertTrue(point(activity, off_tree).endsWith("X"));
        assertTrue(point(activity, off_tree).contains("LBR"));
        assertTrue(point(activity, moves[0]).contains("LBG"));
        assertTrue(point(activity, moves[1]).contains("LBG"));
        assertFalse(point(activity, moves[3]).contains("LBG"));
        // The comment then shows the continuation list, headed by the top move's row.
        assertTrue(comment(activity).startsWith(" [1:] [5] [(41%)]"));

        click(activity, R.id.ok);
        assertTrue(comment(activity).startsWith(" [Black to play]"));
        moves = puzzle_moves(activity);
        // A continuation far below the top move: orange.
        tap(activity, moves[3]);
        assertTrue(point(activity, moves[3]).contains("LBO"));
        assertTrue(point(activity, moves[0]).contains("LBG"));
    }

    /** Waits until no thread of the practice screen is making puzzles; false if one still is. */
    private static boolean filler_ends(Object practice) throws InterruptedException
    {
        // Polls the private thread field every 20 ms, up to 500 times, so it gives up after about
        // ten seconds.
        for(int wait = 0; wait < 500 && field(practice, "thread") != null; wait++)
            Thread.sleep(20);
        return field(practice, "thread") == null;
    }

    @Test
    public void one_game_database_gives_puzzles_from_the_move_network() throws Exception
    {
        // One game, Go Seigen's pd, so every position has at most one game.
        Path data = data_copy(folder.getRoot().toPath());
        // The three data files are overwritten in the copy, so start_app loads just the one game.
        Files.write(data.resolve("profull").resolve("game_info.txt"), "1;1955-04-12;1;129;3;129;45;1;1097206\n".getBytes());
        Files.write(data.resolve("profull").resolve("positions.txt"), "0;1;72\n".getBytes());
        Files.write(data.resolve("profull").resolve("game_included.txt"), "0;1;1\n1;1;1\n".getBytes());
        Activity_Main activity = start_app(data);
        menu(activity, R.id.menu_practice);
        assertTrue(comment(activity).startsWith(" [Black to play]"));

        // A wrong answer on a one-game position shows that game's details instead of a list.
        tap(activity, at(9, 9));
        assertTrue(comment(activity).startsWith(" [Go Seigen (9p) vs Takemiya Masaki (9p)"));
        // The next puzzle with none queued waits for the network's answer.
        List<?> puzzles = (List<?>) field(root_state(activity), "puzzles");
        // The queue's lock is held while it is cleared and ok is clicked, so a background maker
        // cannot add a puzzle in between and ok must make one itself.
        synchronized(puzzles)
        {
            puzzles.clear();
            click(activity, R.id.ok);
        }
        assertTrue(comment(activity).startsWith(" [Black to play]"));
    }

    @Test
    public void lower_difficulty_chosen_while_puzzles_are_made_lets_the_maker_end() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_practice);
        Object practice = root_state(activity);
        // The maker started with the screen must end first, so the test starts from a settled
        // state.
        assertTrue(filler_ends(practice));
        List<?> puzzles = (List<?>) field(practice, "puzzles");
        // Holding the lock blocks Medium's maker on the queue. After Easy is chosen and the lock
        // is released, the maker must end within filler_ends' wait.
        synchronized(puzzles)
        {
            // Medium's puzzle maker starts and waits for the queue; Easy is chosen before it goes on.
            click(activity, R.id.guess_button_medium);
            click(activity, R.id.guess_button_easy);
        }
        assertTrue(filler_ends(practice));
    }

    @Test
    public void difficulty_buttons_store_the_choice_and_help_shows_the_help() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_practice);
        Sql_Settings settings = new Sql_Settings(activity);
        // Easy starts disabled as the current choice. The chosen button is disabled, and
        // GUESS_DIFFICULTY stores 0, 1, 2 or 3 for Easy, Medium, Hard and the extreme button.
        assertFalse(activity.findViewById(R.id.guess_button_easy).isEnabled());
        click(activity, R.id.guess_button_hard);
        assertEquals(2, settings.get_setting_long(Setting.GUESS_DIFFICULTY));
        assertFalse(activity.findViewById(R.id.guess_button_hard).isEnabled());
        assertTrue(activity.findViewById(R.id.guess_button_easy).isEnabled());
        click(activity, R.id.guess_button_medium);
        assertEquals(1, settings.get_setting_long(Setting.GUESS_DIFFICULTY));
        click(activity, R.id.guess_button_extreme);
        assertEquals(3, settings.get_setting_long(Setting.GUESS_DIFFICULTY));
        click(activity, R.id.guess_button_easy);
        assertEquals(0, settings.get_setting_long(Setting.GUESS_DIFFICULTY));

        // Help opens a dialog whose text includes the practice instructions.
        click(activity, R.id.help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(texts(help.getWindow().getDecorView()).contains("Guess the next move of the pro game."));
    }
}
