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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Practice_Test
{
    /** The empty board's continuations, most played first: pd 5, qd 4, dp 2 and cd 1 game. */
    private static final String[] ROOT_MOVES = {"pd", "qd", "dp", "cd"};

    /**
     * The puzzle shows the empty board turned at random (the sample games are too few to walk
     * deeper); its lettered options are the continuations, turned the same way.
     */
    private static short[] puzzle_moves(Activity_Main activity)
    {
        List<Integer> options = new ArrayList<>();
        for(int location = 0; location < 361; location++)
        {
            if(point(activity, location).startsWith("[LB]"))
                options.add(location);
        }
        assertEquals(4, options.size());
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
        App_Runner.tap(activity, Board_Size.SIZE_19_19, location % 19, location / 19);
    }

    @Test
    public void a_tap_reveals_the_answers_and_ok_gives_the_next_puzzle() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_practice);
        assertTrue(comment(activity).startsWith(" [Black to play] [Easy] [Medium] [Hard] [Gosu]"));
        short[] moves = puzzle_moves(activity);
        assertFalse(activity.findViewById(R.id.ok).isEnabled());

        // The centre, which no game played: a red X. pd and qd are within 10 points of the top move.
        int off_tree = at(9, 9);
        tap(activity, off_tree);
        assertTrue(point(activity, off_tree).endsWith("X"));
        assertTrue(point(activity, off_tree).contains("LBR"));
        assertTrue(point(activity, moves[0]).contains("LBG"));
        assertTrue(point(activity, moves[1]).contains("LBG"));
        assertFalse(point(activity, moves[3]).contains("LBG"));
        assertTrue(comment(activity).startsWith(" [1:] [5] [(41%)]"));

        click(activity, R.id.ok);
        assertTrue(comment(activity).startsWith(" [Black to play]"));
        moves = puzzle_moves(activity);
        // A continuation far below the top move: orange.
        tap(activity, moves[3]);
        assertTrue(point(activity, moves[3]).contains("LBO"));
        assertTrue(point(activity, moves[0]).contains("LBG"));
    }

    @Test
    public void difficulty_buttons_store_the_choice_and_help_shows_the_help() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_practice);
        Sql_Settings settings = new Sql_Settings(activity);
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

        click(activity, R.id.help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(texts(help.getWindow().getDecorView()).contains("Guess the next move of the pro game."));
    }
}
