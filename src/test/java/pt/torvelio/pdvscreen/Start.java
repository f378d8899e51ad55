package pt.torvelio.pdvscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import pt.torvelio.pdvscreen.activities.MainActivity;

/**
 * The start: Robolectric stands in for the tablet. It starts the app's screen, gives the device the Wi-Fi IPv4 address
 * of the setting wifi.ip (none: Wi-Fi off) after wifi.after seconds, and prints logcat and what the screen shows
 * for the setting seconds, or until stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        registerSound();
        String ip = System.getProperty("wifi.ip");
        // Both settings are in seconds and become milliseconds; wifi.after defaults to 0, which
        // means Wi-Fi is on at launch.
        long wifiAfter = 1000 * Long.getLong("wifi.after", 0);
        // The default is Long.MAX_VALUE / 1000 so that times 1000 cannot overflow; in effect the
        // run goes on until stopped.
        long end = 1000 * Long.getLong("seconds", Long.MAX_VALUE / 1000);
        MainActivity activity = null;
        String shown = null;
        int toasts = 0;
        // Time moves in 50 ms steps, and wifi.after times 1000 is a multiple of 50, so the address
        // is set exactly once.
        for (long time = 0; time < end; time += 50)
        {
            if (ip != null && time == wifiAfter)
            {
                setWifi(ip);
            }
            // Built after the Wi-Fi check at time 0, so wifi.after=0 gives the address before the
            // activity starts.
            if (activity == null)
            {
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            }
            step();
            // Prints only on a change, so a steady screen is printed once.
            if (!screen(activity).equals(shown))
            {
                System.out.println("SCREEN: " + (shown = screen(activity)));
            }
            // Counting the toasts prints each new one once, even when its text repeats.
            if (ShadowToast.shownToastCount() > toasts)
            {
                toasts = ShadowToast.shownToastCount();
                System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    // Registers the message sound with Robolectric's media player, as a device's decoder would
    static void registerSound()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The URI must match the one the app plays; the shadow player fails on a source it does
        // not know.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.messagebox),
                new ShadowMediaPlayer.MediaInfo());
    }

    static void setWifi(String ip) throws Exception
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    // Lets 50 ms pass, for the app's threads and on the main looper's clock
    static void step() throws InterruptedException
    {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // The offline text, or the HTML that the WebView loaded last
    static String screen(MainActivity activity)
    {
        if (activity.screenLayout.getVisibility() == View.VISIBLE)
        {
            return activity.screenText.getText().toString();
        }
        // Null until the WebView has loaded something, which shows as "".
        ShadowWebView.LoadData data = shadowOf((WebView) activity.findViewById(R.id.WebView)).getLastLoadData();
        return data == null ? "" : data.data;
    }
}
