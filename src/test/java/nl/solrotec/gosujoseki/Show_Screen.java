package nl.solrotec.gosujoseki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the database stand-in (stubs/), then Activity_Main under
 * Robolectric as a user would, lets it run until its downloads end, and prints what the screen
 * shows. Left out of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class Show_Screen
{
    @Test
    public void show() throws Exception
    {
        Activity_Main activity = App_Runner.start_app();

        StringBuilder out = new StringBuilder("\n== GOSU: Activity_Main ==\nDrawer:\n");
        Menu menu = App_Runner.drawer(activity);
        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            out.append("  ").append(item.getTitle()).append(item.isEnabled() ? "" : " (disabled)")
                    .append(item.isChecked() ? "  <- start screen" : "").append('\n');
        }
        out.append("Comment:").append(App_Runner.texts(activity.findViewById(R.id.boardComment))).append('\n');
        for(Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if(dialog.isShowing())
                out.append("Dialog:").append(App_Runner.texts(dialog.getWindow().getDecorView())).append('\n');
        }
        if(ShadowToast.shownToastCount() > 0)
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        Intent started = shadowOf(activity).getNextStartedActivity();
        if(started != null)
            out.append("Started: ").append(started.getComponent().getShortClassName()).append('\n');
        System.out.println(out);
    }
}
