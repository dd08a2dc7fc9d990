/*
 * Runs the app through App_Runner against a local Database_Server, on its sample data or on a
 * changed copy. After the downloads it checks the drawer items, the stored settings and the
 * toasts; the last test feeds Sql_Joseki a stream that breaks off. Tests that change data work on
 * a copy in a TemporaryFolder, which JUnit makes fresh for each test and deletes afterwards, so
 * the sample data stays as it is.
 */
package nl.solrotec.gosujoseki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.Menu;

import game.enums.Setting;
import game.sql.sql_database.Sql_Joseki;
import game.sql.sql_database.Sql_Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class Database_Download_Test
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static boolean setting(Setting setting)
    {
        // Reads each setting through a new Sql_Settings on the application context.
        return new Sql_Settings(RuntimeEnvironment.getApplication()).get_setting_boolean(setting);
    }

    /** A copy of the stand-in's data that a test may change. */
    private Path data_copy() throws IOException
    {
        return App_Runner.data_copy(folder.getRoot().toPath());
    }

    @Test
    public void first_start_downloads_both_databases_and_enables_their_screens() throws Exception
    {
        Menu menu = App_Runner.drawer(App_Runner.start_app());

        // Item 1 follows the joseki database and items 2 and 3 the games one, as the failing-table
        // tests show.
        assertTrue(menu.getItem(1).isEnabled());
        assertTrue(menu.getItem(2).isEnabled());
        assertTrue(menu.getItem(3).isEnabled());
        assertTrue(setting(Setting.JOSEKI_READY));
        assertTrue(setting(Setting.GAMES_READY));
        assertEquals("Database update successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void update_check_marks_a_newer_server_version_out_of_date() throws Exception
    {
        Path data = data_copy();
        App_Runner.start_app(data);
        assertTrue(setting(Setting.JOSEKI_UP_TO_DATE));

        // The second start on the same data runs the update check again, now against version 4 in
        // the joseki folder.
        Files.write(data.resolve("joseki").resolve("version"), "4\n".getBytes());
        App_Runner.start_app(data);

        assertFalse(setting(Setting.JOSEKI_UP_TO_DATE));
        assertTrue(setting(Setting.GAMES_UP_TO_DATE));
        // An out-of-date database stays ready; only its up-to-date flag falls.
        assertTrue(setting(Setting.JOSEKI_READY));
    }

    @Test
    public void refused_table_shows_the_error_and_leaves_the_database_not_ready() throws Exception
    {
        Path data = data_copy();
        // Without game_included.txt the games download fails, while the joseki one still succeeds.
        Files.delete(data.resolve("profull").resolve("game_included.txt"));
        Menu menu = App_Runner.drawer(App_Runner.start_app(data));

        assertTrue(ShadowToast.showedToast("Download error: java.io.IOException: no file"));
        assertTrue(setting(Setting.JOSEKI_READY));
        assertFalse(setting(Setting.GAMES_READY));
        assertTrue(menu.getItem(1).isEnabled());
        assertFalse(menu.getItem(2).isEnabled());
        assertFalse(menu.getItem(3).isEnabled());
    }

    @Test
    public void table_with_a_wrong_row_shows_the_error_and_leaves_the_database_not_ready() throws Exception
    {
        Path data = data_copy();
        // A row of only three columns makes the whole table fail, so the games database stays not
        // ready.
        Files.write(data.resolve("profull").resolve("game_info.txt"), "13;2020-01-01;1\n".getBytes(),
                StandardOpenOption.APPEND);
        Menu menu = App_Runner.drawer(App_Runner.start_app(data));

        assertTrue(ShadowToast.showedToast("Download error: java.io.IOException: wrong amount of columns"));
        assertFalse(setting(Setting.GAMES_READY));
        assertFalse(menu.getItem(2).isEnabled());
    }

    @Test
    public void joseki_download_that_breaks_off_is_an_error() throws Exception
    {
        // Two whole rows come first and the next read throws, so the failure arrives after part of
        // the table has been read.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream("K[root]\nK[leaf]\n".getBytes()),
                new InputStream()
                {
                    @Override
                    public int read() throws IOException
                    {
                        throw new IOException("connection reset");
                    }
                });
        try
        {
            new Sql_Joseki(RuntimeEnvironment.getApplication()).addTable("joseki", broken);
            // fail throws an AssertionError, which catch(Exception) doesn't catch, so a taken
            // download still fails the test.
            fail("the broken download was taken");
        }
        catch(Exception e)
        {
            // The exception that addTable throws carries the stream's own message.
            assertEquals("connection reset", e.getMessage());
        }
    }
}
