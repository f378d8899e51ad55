/*
 * Carries a POS screen's device identity alongside the server identity and layout key as plain
 * public fields. getPOSScreenData fills the device side from the package manager, the device model
 * and WifiUtils. addServerDataToPOSScreenData copies the server side from another instance.
 */
package pt.torvelio.pdvscreen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.wifi.WifiUtils;

public class POSScreenDetection {
    public String SoftwareVersion;
    public String AndroidMACAddress;
    public String AndroidDeviceName;
    @SuppressWarnings("CanBeFinal")
    public String ServerSoftwareName;
    public String ServerIP;
    public String ServerMACAddress;
    @SuppressWarnings("CanBeFinal")
    public String PosScreenKey;
    public String AndroidIP;

    /**
     * The package lookup runs before any field is set, so a NameNotFoundException leaves every
     * field null; MainActivity then treats the null AndroidIP as no network.
     */
    public static POSScreenDetection getPOSScreenData(Context context) {
        POSScreenDetection currentDetection = new POSScreenDetection();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentDetection.AndroidDeviceName = Build.MODEL;
            currentDetection.SoftwareVersion = packageInfo.versionName;
            currentDetection.AndroidIP = WifiUtils.getIPAddress(context);
            currentDetection.AndroidMACAddress = WifiUtils.getMACAddress();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentDetection;
    }

    /**
     * Mutates and returns toData itself; only the four server fields are overwritten, and its
     * device fields are left as they were.
     */
    public static POSScreenDetection addServerDataToPOSScreenData(POSScreenDetection toData, POSScreenDetection fromData) {
        toData.ServerMACAddress = fromData.ServerMACAddress;
        toData.ServerIP = fromData.ServerIP;
        toData.ServerSoftwareName = fromData.ServerSoftwareName;
        toData.PosScreenKey = fromData.PosScreenKey;
        return toData;
    }
}
