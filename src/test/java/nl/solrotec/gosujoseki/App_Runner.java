package nl.solrotec.gosujoseki;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helper: runs the main looper until the app's background tasks (downloads) have ended.
 */
final class App_Runner
{
    private App_Runner() { }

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
