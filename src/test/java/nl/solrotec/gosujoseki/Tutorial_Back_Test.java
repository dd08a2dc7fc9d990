/*
 * Robolectric tests of screen navigation. The first test opens the tutorial from the drawer, feeds
 * the intent it started into a separate Activity_Tutorial, and checks that the radio buttons, the
 * pager and the skip button stay in step. The second test checks that back first returns from the
 * joseki screen to play, and only then finishes the activity.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.Button;
import android.widget.RadioGroup;

import game.enums.Setting;
import game.sql.sql_database.Sql_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Tutorial_Back_Test
{
    @Test
    public void tutorial_pages_switch_and_finish_closes_it() throws Exception
    {
        Activity_Main main = start_app();
        // Clearing the intents started at launch makes the next one read the tutorial's intent.
        shadowOf(main).clearNextStartedActivities();
        menu(main, R.id.menu_tutorial);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Opening the tutorial from the menu stores that it has been seen.
        assertTrue(new Sql_Settings(main).get_setting_boolean(Setting.TUTORIAL_SEEN));

        Activity_Tutorial tutorial = Robolectric.buildActivity(Activity_Tutorial.class, intent).setup().get();
        RadioGroup group = tutorial.findViewById(R.id.radio_group);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_switch);
        Button button = tutorial.findViewById(R.id.button_skip);
        assertEquals(R.id.radio_id_1, group.getCheckedRadioButtonId());

        click(tutorial, R.id.radio_id_2);
        // The pager index is taken modulo 2, so any index of the second page passes, for example 3
        // % 2 = 1.
        assertEquals(1, pager.getCurrentItem() % 2);
        assertEquals(R.id.radio_id_2, group.getCheckedRadioButtonId());
        // The skip button reads Finish on the second page.
        assertEquals("Finish", button.getText().toString());

        // A swipe on to the next page, which is page 1 again.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        ShadowLooper.idleMainLooper();
        // Moving past the second page wraps to the first page, and the radio group follows the
        // pager.
        assertEquals(R.id.radio_id_1, group.getCheckedRadioButtonId());

        click(tutorial, R.id.button_skip);
        // Finish closes the tutorial activity.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void back_returns_to_the_previous_screen_then_finishes() throws Exception
    {
        Activity_Main activity = start_app();
        Menu menu = App_Runner.drawer(activity);
        assertTrue(menu.getItem(0).isChecked());
        menu(activity, R.id.menu_joseki);
        assertTrue(menu.getItem(1).isChecked());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The first back press restores Play as the checked item and leaves the board at move 0.
        assertTrue(menu.getItem(0).isChecked());
        assertTrue(comment(activity).startsWith(" [Move 0]"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With Play already showing, a second back press finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
