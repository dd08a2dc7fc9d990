/*
 * Starts Activity_Main through Robolectric's own builder rather than App_Runner, then checks the
 * drawer's first state and the move counter on a fresh board.
 */
package nl.solrotec.gosujoseki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start_Test
{
    @Test
    public void start_shows_drawer_and_play_board()
    {
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // Runs the work queued during setup so the drawer and text reflect the finished start.
        ShadowLooper.idleMainLooper();

        Menu menu = App_Runner.drawer(activity);
        // Seven drawer items: Play is enabled and checked, the next three are disabled, and
        // Tutorial comes last.
        assertEquals(7, menu.size());
        assertEquals("Play", menu.getItem(0).getTitle().toString());
        assertTrue(menu.getItem(0).isEnabled());
        assertTrue(menu.getItem(0).isChecked());
        assertFalse(menu.getItem(1).isEnabled());
        assertFalse(menu.getItem(2).isEnabled());
        assertFalse(menu.getItem(3).isEnabled());
        assertEquals("Tutorial", menu.getItem(6).getTitle().toString());

        TextView move = activity.findViewById(R.id.text_move);
        // No stones have been played yet, so the counter reads zero.
        assertEquals("Move 0", move.getText().toString());
    }
}
