/*
 * Robolectric tests of the settings dialog, reached through the App_Runner helpers on a running
 * Activity_Main. The first test changes each control in turn and, after each change, checks both
 * the value stored in Sql_Settings and what the open play board shows. The second test marks the
 * joseki database as out of date, then checks that the update button is enabled and that pressing
 * it swaps the settings dialog for a progress dialog.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;

import game.enums.Board_Size;
import game.enums.Setting;
import game.sql.sql_database.Sql_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Settings_Test
{
    private static void select(Dialog dialog, int id, int position)
    {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        // Android posts a spinner's selection callback instead of calling it at once, so the main
        // looper must run before callers read the stored setting.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void each_control_stores_its_setting_and_the_open_board_follows() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_play);
        Sql_Settings settings = new Sql_Settings(activity);
        // Three stones go on the board before the settings change, so the history setting further
        // down has earlier moves whose labels it can change.
        tap(activity, Board_Size.SIZE_19_19, 3, 3);
        tap(activity, Board_Size.SIZE_19_19, 15, 15);
        tap(activity, Board_Size.SIZE_19_19, 3, 15);
        menu(activity, R.id.menu_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The databases are up to date, so there is nothing to update.
        assertFalse(dialog.findViewById(R.id.button_update_database).isEnabled());

        click(dialog, R.id.setting_check_coordinate);
        assertFalse(settings.get_setting_boolean(Setting.SHOW_COORDINATE));
        // The flag must also reach the drawing state inside the board view, not only the database.
        assertEquals(false, field(field(activity.findViewById(R.id.boardImage), "board_draw"), "showCoordinate"));

        click(dialog, R.id.setting_check_long_click);
        assertFalse(settings.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER));
        assertEquals(View.GONE, activity.findViewById(R.id.history_slider).getVisibility());

        click(dialog, R.id.setting_check_night);
        assertTrue(settings.get_setting_boolean(Setting.NIGHT_MODE));

        select(dialog, R.id.setting_spinner_startup, 2);
        assertEquals(2, settings.get_setting_long(Setting.START_ACTIVITY));

        select(dialog, R.id.setting_spinner_history, 2);
        // The stored value is not the spinner position: position 2 stores 3.
        assertEquals(3, settings.get_setting_long(Setting.VISIBLE_HISTORY));
        // The point strings tie the history setting to the moves tapped above, with the move
        // number after the bracket.
        assertEquals("[WhiteStone, LB]2", point(activity, at(15, 15)));
        assertEquals("[BlackStone, LB]3", point(activity, at(3, 3)));
    }

    @Test
    public void update_button_is_enabled_while_the_joseki_database_is_out_of_date() throws Exception
    {
        Activity_Main activity = start_app();
        // This flag is set before the menu opens the dialog, so the enabled check below reads the
        // stale state.
        new Sql_Settings(activity).set_setting(Setting.JOSEKI_UP_TO_DATE, false);
        menu(activity, R.id.menu_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.button_update_database).isEnabled());

        click(dialog, R.id.button_update_database);
        // Pressing update closes the settings dialog, and a ProgressDialog becomes the latest
        // dialog shown.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        run_until_idle();
    }
}
