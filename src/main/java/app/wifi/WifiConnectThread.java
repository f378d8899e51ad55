/*
 * Waits in a background thread until WiFi has a usable IP address and exits early if the activity
 * is destroyed. It then builds the device's detection data, queues a UDP receive task on the
 * activity's UDP executor, and marks UDP as running.
 */
package app.wifi;

import app.network.UdpReceiveTask;

import pt.torvelio.pdvscreen.activities.MainActivity;
import pt.torvelio.pdvscreen.classes.POSScreenDetection;

public class WifiConnectThread extends Thread
{
    public final MainActivity activity;

    public WifiConnectThread( final MainActivity _activity )
    {
        activity = _activity;
    }

    @Override
    public void run()
    {
        try
        {
            String wifiIP;
            do
            {
                // The sleep comes first, so the first check happens after one second, and an
                // interrupt here ends the thread silently through the outer catch.
                Thread.sleep(1000);
                if (activity.isDestroyed()) return;

                wifiIP = WifiUtils.getIPAddress(activity.getApplicationContext());
                activity.logger.log("Searching for WiFi...");
            }
            while (wifiIP == null || wifiIP.isEmpty() || wifiIP.equalsIgnoreCase("0.0.0.0"));

            activity.logger.log("WiFi found, connecting...");
            final POSScreenDetection data = POSScreenDetection.getPOSScreenData(activity.getApplicationContext());
            activity.udpManager.executor.execute(new UdpReceiveTask(activity.udpManager, activity.udpHandler, data));
            activity.logger.log("WiFi connected");
            activity.udpRunning = true;
        }
        catch (Exception ignored) { }
    }
}
