package nl.solrotec.gosujoseki;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import gosu_server.Database_Server;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helper: runs the main looper until the app's background tasks (downloads) have ended.
 */
final class App_Runner
{
    private App_Runner() { }

    /**
     * Starts the database stand-in on the given data and points the app's HTTP requests at it
     * through the JVM's proxy settings.
     */
    static Database_Server start_server(Path data) throws IOException
    {
        Database_Server server = Database_Server.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    static Database_Server start_server() throws IOException
    {
        return start_server(Paths.get("stubs", "data"));
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    static void use_wifi()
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
}
