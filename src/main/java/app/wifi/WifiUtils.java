package app.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils
{
    // The device's Wi-Fi IPv4 address as dotted text, "0.0.0.0" when there is none
    public static String getIPAddress( Context context )
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
