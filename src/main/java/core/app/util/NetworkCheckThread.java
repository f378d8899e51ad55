/*
 * Polls once a second on its own thread until the Wi-Fi address is a real one. It then starts the
 * UDP receive task on the activity's UDP executor, passing the device's detection data, and marks
 * UDP as running. It ends without starting anything if the activity is destroyed, and any
 * exception, including an interrupted sleep, ends the thread silently.
 */
package core.app.util;

import app.network.UdpReceiveTask;
import app.wifi.WifiUtils;

import pt.torvelio.pdvscreen.MainActivity;
import pt.torvelio.pdvscreen.classes.POSScreenDetection;

public class NetworkCheckThread extends Thread
{
    public final MainActivity activity;

    public NetworkCheckThread( final MainActivity _activity )
    {
        activity = _activity;
    }

    @Override
    public void run()
    {
        try
        {
            String ipAddress;
            do
            {
                Thread.sleep(1000);
                // This is checked after each sleep so that a closed screen stops the polling
                // instead of looping forever.
                if (activity.isDestroyed()) return;

                ipAddress = WifiUtils.getIPAddress(activity.getApplicationContext());
                activity.logger.log("A procurar WiFi...");
            }
            while (ipAddress == null || ipAddress.isEmpty() || ipAddress.equalsIgnoreCase("0.0.0.0"));

            final POSScreenDetection data = POSScreenDetection.getPOSScreenData(activity.getApplicationContext());
            activity.udpManager.executor.execute(new UdpReceiveTask(activity.udpManager, activity.serverHandler, data));
            activity.isUDPRunning = true;
        }
        catch (Exception ignored) { }
    }
}
