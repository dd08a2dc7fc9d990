/*
 * Plays games on the play screen with taps and buttons. It covers captures and the ko rule, moving
 * through the moves, scoring after two passes and after a dead group is marked, a 9x9 handicap
 * game from the new game dialog, and the history slider and resize handle.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import game.enums.Board_Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Play_Test
{
    private static final Board_Size B19 = Board_Size.SIZE_19_19;
    private static final Board_Size B9 = Board_Size.SIZE_9_9;

    /**
     * Taps each (x, y) pair in turn on the 19x19 board, so the values must come in pairs; an odd
     * count throws at the last x.
     */
    private static void moves(Activity_Main activity, int... x_y)
    {
        for(int i = 0; i < x_y.length; i += 2)
            tap(activity, B19, x_y[i], x_y[i + 1]);
    }

    @Test
    public void stones_captures_ko_and_navigation() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_play);
        // Black plays (1, 2), (2, 1), (2, 3) and (10, 10), and white plays (3, 1), (4, 2), (3, 3)
        // and (2, 2). This leaves white's stone at (2, 2) with one liberty, at (3, 2).
        moves(activity, 1, 2, 3, 1, 2, 1, 4, 2, 2, 3, 3, 3, 10, 10, 2, 2);
        assertEquals("[WhiteStone, CS]", point(activity, at(2, 2)));
        // Black takes the white stone at (2, 2): a ko.
        tap(activity, B19, 3, 2);
        assertEquals(" [Move 9] [Black] [1] [White] [0] [New game]", comment(activity));
        assertEquals("", point(activity, at(2, 2)));
        // White may not take back at once.
        tap(activity, B19, 2, 2);
        assertEquals("", point(activity, at(2, 2)));
        assertTrue(comment(activity).startsWith(" [Move 9]"));

        // Previous undoes the capture and brings back the white stone, next replays it, and empty
        // goes to move 0 with the board cleared.
        click(activity, R.id.previous);
        assertEquals("[WhiteStone, CS]", point(activity, at(2, 2)));
        assertTrue(comment(activity).startsWith(" [Move 8]"));
        click(activity, R.id.next);
        assertTrue(comment(activity).startsWith(" [Move 9]"));
        click(activity, R.id.empty);
        assertTrue(comment(activity).startsWith(" [Move 0]"));
        assertEquals("", point(activity, at(10, 10)));
    }

    @Test
    public void two_passes_score_and_a_dead_group_changes_the_winner() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_play);
        moves(activity, 3, 3, 15, 15);
        // Two presses of tenuki are two passes, which end the game and show the score.
        click(activity, R.id.tenuki);
        click(activity, R.id.tenuki);
        // Area scoring: one stone each, and komi 6.5 for white.
        assertEquals(" [White wins] [Black] [0] [Points] [1.0] [White] [0] [Points] [7.5] [New game]",
                comment(activity));

        // Tapping the white stone after scoring marks it dead, so all 361 points count for black
        // and white keeps only the komi.
        tap(activity, B19, 15, 15);
        assertEquals(" [Black wins] [Black] [0] [Points] [361.0] [White] [0] [Points] [6.5] [New game]",
                comment(activity));
    }

    @Test
    public void new_game_dialog_starts_a_9x9_handicap_game_and_the_size_holds() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_play);
        click(activity, R.id.button_new_game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_board_size)).setSelection(0);
        ShadowLooper.idleMainLooper();
        ((Spinner) dialog.findViewById(R.id.spinner_handicap)).setSelection(2);
        ShadowLooper.idleMainLooper();
        click(dialog, R.id.button_start_game);

        // Two handicap stones on the 9x9 board, and white moves first.
        assertEquals("[BlackStone]", point(activity, 24));
        assertEquals("[BlackStone]", point(activity, 56));
        tap(activity, B9, 8, 8);
        assertEquals("[WhiteStone, CS]", point(activity, 80));

        // Coming back from the games screen keeps the 9x9 size, and the point white took before
        // now holds black's stone.
        menu(activity, R.id.menu_games);
        menu(activity, R.id.menu_play);
        tap(activity, B9, 8, 8);
        assertEquals("[BlackStone, CS]", point(activity, 80));
    }

    @Test
    public void history_slider_and_resize_drag() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_play);
        moves(activity, 3, 3, 15, 15, 3, 15);
        SeekBar slider = activity.findViewById(R.id.history_slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // After three moves the slider's maximum and position are both 3, one step for each move.
        assertEquals(3, slider.getMax());
        assertEquals(3, slider.getProgress());
        // A drag of the slider back to move 1.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 1, true);
        ShadowLooper.idleMainLooper();
        assertTrue(comment(activity).startsWith(" [Move 1]"));
        // White's move is no longer on the board, only shown as the stored continuation.
        assertEquals("[LB]1", point(activity, at(15, 15)));

        View board = activity.findViewById(R.id.boardImage);
        int full = board.getHeight();
        // The asserts expect a long drag up to stop at half the full height, and a long drag down
        // to return to the full height.
        drag(activity.findViewById(R.id.resize), -1000);
        assertEquals(full / 2, board.getHeight());
        drag(activity.findViewById(R.id.resize), 2000);
        assertEquals(full, board.getHeight());
    }

    /**
     * Sends down, move and up events that differ only in y, by distance. It then idles the looper
     * so the layout change is applied before the caller measures.
     */
    private static void drag(View button, float distance)
    {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1000 + distance, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1000 + distance, 0));
        ShadowLooper.idleMainLooper();
    }
}
