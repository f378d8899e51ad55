/*
 * Launches the main screen under Robolectric and checks how it looks and how it waits for Wi-Fi.
 * The first test runs with no Wi-Fi and checks the offline text, the hidden web view, the first
 * logo, and the Wi-Fi toast both on create and after a restart. It then gives the device an
 * address, steps the clock until UDP runs, and checks the log file and logcat. The second test
 * saves layout key "2" before launch and checks for white text, the dark background and the second
 * logo.
 */
package pt.torvelio.pdvscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pt.torvelio.pdvscreen.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void offlineScreenInLightModeWaitsForWifiAndLogs() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(activity.getString(R.string.stScreenOffline), Start.screen(activity));
        assertEquals(View.GONE, activity.webViewLayout.getVisibility());
        assertEquals(R.drawable.pdv_screen, shadowOf(activity.logoImage.getDrawable()).getCreatedFromResId());

        // No Wi-Fi: a toast, no UDP, and the toast again on each start
        assertEquals(activity.getString(R.string.turnOnWIFI), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.udpRunning);
        ShadowToast.reset();
        // Pause, stop and restart run the activity's stop and start again, so the toast must come
        // on each start and not only on create.
        controller.pause().stop().restart();
        assertEquals(activity.getString(R.string.turnOnWIFI), ShadowToast.getTextOfLatestToast());

        Start.setWifi("127.0.0.5");
        // Up to 60 steps of 50 ms give about three seconds, which leaves room for the one-second
        // Wi-Fi polling.
        for (int i = 0; i < 60 && !activity.udpRunning; i++)
        {
            Start.step();
        }
        assertTrue(activity.udpRunning);

        // The log file is in a logs folder beside the external files directory, and each line is a
        // date and time stamp, the text, and CRLF.
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir("/").getParent(), "logs/PDVScreen.log").toPath()));
        assertTrue(log, log.matches("(?s).*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d - Layout Key: 1\r\n.*WiFi connected\r\n.*"));
        assertTrue(ShadowLog.getLogsForTag("PDVScreen").stream().anyMatch(line -> line.msg.equals("Layout Key: 1")));
    }

    @Test
    public void savedKeyTwoShowsDarkMode()
    {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the key is stored before the activity reads it during
        // setup.
        context.getSharedPreferences(context.getString(R.string.stPreferences), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.stPosScreenLayoutKey), "2").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Color.WHITE, activity.screenText.getCurrentTextColor());
        assertEquals(0xFF303030, ((ColorDrawable) activity.activityLayout.getBackground()).getColor());
        assertEquals(R.drawable.pdv_screen_2, shadowOf(activity.logoImage.getDrawable()).getCreatedFromResId());
    }
}
