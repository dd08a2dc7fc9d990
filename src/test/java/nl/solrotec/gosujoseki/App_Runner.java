package nl.solrotec.gosujoseki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import game.enums.Board_Size;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;
import gosu_server.Database_Server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test helpers that use the app as a user does: start it against the database stand-in, open
 * screens from the drawer, tap the board and buttons, and read what the screen shows.
 */
final class App_Runner
{
    private App_Runner() { }

    /**
     * Starts the database stand-in on the given data and points the app's HTTP requests at it
     * through the JVM's proxy settings.
     */
    private static Database_Server start_server(Path data) throws IOException
    {
        Database_Server server = Database_Server.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    private static void use_wifi()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void run_until_idle() throws InterruptedException
    {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 120_000;
        do
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        while((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
                || !ShadowLooper.shadowMainLooper().isIdle()) && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the app as a user does on a first start: the database stand-in runs on the given
     * data, the device is on Wi-Fi, and the activity runs until the downloads have ended.
     */
    static Activity_Main start_app(Path data) throws IOException, InterruptedException
    {
        Database_Server server = start_server(data);
        use_wifi();
        try
        {
            Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
            run_until_idle();
            return activity;
        }
        finally
        {
            server.stop();
        }
    }

    /** A copy in the given folder of the stand-in's sample data, for a test to change. */
    static Path data_copy(Path copy) throws IOException
    {
        try(Stream<Path> files = Files.walk(Paths.get("stubs", "data")))
        {
            for(Path file : (Iterable<Path>) files::iterator)
            {
                Path target = copy.resolve(Paths.get("stubs", "data").relativize(file).toString());
                if(Files.isDirectory(file))
                    Files.createDirectories(target);
                else
                    Files.copy(file, target);
            }
        }
        return copy;
    }

    /** start_app on the stand-in's own sample data. */
    static Activity_Main start_app() throws IOException, InterruptedException
    {
        return start_app(Paths.get("stubs", "data"));
    }

    /** Starts the app as start_app does, then opens one screen from the drawer. */
    static Activity_Main start_screen(int menu_id) throws IOException, InterruptedException
    {
        Activity_Main activity = start_app();
        menu(activity, menu_id);
        return activity;
    }

    /** The location of the point (x, y) on a 19x19 board. */
    static int at(int x, int y)
    {
        return y * 19 + x;
    }

    /** The drawer's menu. */
    static Menu drawer(Activity_Main activity)
    {
        return ((NavigationView) activity.findViewById(R.id.frame_menu)).getMenu();
    }

    /**
     * Opens the drawer and taps its menu item. The drawer opens without its animation, which
     * never ends under Robolectric.
     */
    static void menu(Activity_Main activity, int id)
    {
        ((DrawerLayout) activity.findViewById(R.id.frame_main)).openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        View item = menu_item(activity.findViewById(R.id.frame_menu), id);
        if(item == null)
            throw new AssertionError("no drawer item " + id);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View menu_item(View view, int id)
    {
        if(view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == id)
            return view;
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View item = menu_item(((ViewGroup) view).getChildAt(i), id);
            if(item != null)
                return item;
        }
        return null;
    }

    static void click(Activity activity, int id)
    {
        click(activity.getWindow().getDecorView(), id);
    }

    static void click(Dialog dialog, int id)
    {
        click(dialog.getWindow().getDecorView(), id);
    }

    static void click(View root, int id)
    {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the board image on the point (x, y) of a board of the given size. */
    static void tap(Activity_Main activity, Board_Size size, int x, int y)
    {
        touch(activity, size, x, y, Duration.ofMillis(50));
    }

    static void long_press(Activity_Main activity, Board_Size size, int x, int y)
    {
        touch(activity, size, x, y, Duration.ofSeconds(1));
    }

    /**
     * The point's place on the board canvas is worked out as Board_Draw lays it out (coordinates
     * shown), then mapped through the image's matrix to view pixels.
     */
    private static void touch(Activity_Main activity, Board_Size size, int x, int y, Duration hold)
    {
        Board_Image image = activity.findViewById(R.id.boardImage);
        int canvas = 2 * Math.min(image.getResources().getDisplayMetrics().widthPixels,
                image.getResources().getDisplayMetrics().heightPixels);
        int cell = canvas / (size.get_board_size() + 1);
        int edge = (canvas - (size.get_board_size() - 1) * cell) / 2;
        float[] point = {edge + x * cell, edge + y * cell};
        board_matrix(image).mapPoints(point);
        touch_pixels(activity, point[0], point[1], hold);
    }

    /** Touches the board image at the given view pixels for as long as hold. */
    static void touch_pixels(Activity_Main activity, float x, float y, Duration hold)
    {
        Board_Image image = activity.findViewById(R.id.boardImage);
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(hold.toMillis(), TimeUnit.MILLISECONDS);
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + hold.toMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A user's next tap comes later than a double tap would.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** A private field of the app's object, for what the screen draws but doesn't expose. */
    static Object field(Object object, String name)
    {
        try
        {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        }
        catch(ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The root state of the screen's board, the app's own object behind what the screen shows. */
    static Object root_state(Activity_Main activity)
    {
        return field(field(field(activity, "active_fragment"), "board"), "root_state");
    }

    /**
     * The matrix that Board_Image draws the board canvas with. The view shows no drawable, so
     * getImageMatrix() doesn't give it.
     */
    static Matrix board_matrix(Board_Image image)
    {
        return new Matrix((Matrix) field(image, "matrix"));
    }

    /**
     * What the board image draws on a point: its draw types (BlackStone, WhiteStone, CS for the
     * last move, LB, CR, TR, ...) and its text, or "" for nothing.
     */
    static String point(Activity_Main activity, int location)
    {
        for(Object object : (List<?>) field(activity.findViewById(R.id.boardImage), "boardLayout"))
        {
            DrawObject draw = (DrawObject) object;
            if(draw.getLocation() == location)
                return draw.getDrawTypes() + draw.getTextString();
        }
        return "";
    }

    /** The texts that the board's comment area shows, each in brackets. */
    static String comment(Activity_Main activity)
    {
        return texts(activity.findViewById(R.id.boardComment));
    }

    static String texts(View view)
    {
        StringBuilder out = new StringBuilder();
        if(view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            out.append(" [").append(((TextView) view).getText()).append(']');
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
