/*
 * Holds the identity of this display device and of the server it pairs with, plus static helpers
 * that gather the device side. getPOSScreenData fills the device fields (name, app version, IP, an
 * ID taken from ANDROID_ID, OS release) and leaves the server fields and PosScreenKey null.
 * addServerDataToPOSScreenData builds a fresh object that joins device fields from one instance
 * with server fields and the key from another. The public fields and the getter/setter pairs
 * expose the same state.
 */
package pt.torvelio.pdvscreen.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.wifi.WifiUtils;

import java.util.Locale;

@SuppressLint("HardwareIds")
public class POSScreenDetection {
    public String AndroidDeviceName;
    public String AndroidIP;
    /**
     * Filled by getPOSScreenData from Settings.Secure.ANDROID_ID, not from a network interface: at
     * most 12 upper-case characters, or twelve '0' characters when no ID is available.
     */
    public String AndroidMACAddress;
    public String AndroidVersion;
    public String ServerIP;
    public String ServerMACAddress;
    public String ServerSoftwareName;
    public String SoftwareVersion;
    /**
     * MainActivity saves this value as its layout key, where "2" selects dark mode.
     */
    public String PosScreenKey;
    
    /**
     * Neither argument is modified; only the device-side fields are copied from device and only
     * the server-side fields and the key from server. Fields of the other side are ignored.
     */
    public static POSScreenDetection addServerDataToPOSScreenData(POSScreenDetection device, POSScreenDetection server) {
        POSScreenDetection posScreenDetection = new POSScreenDetection();
        
        posScreenDetection.AndroidIP = device.AndroidIP;
        posScreenDetection.AndroidMACAddress = device.AndroidMACAddress;
        posScreenDetection.AndroidDeviceName = device.AndroidDeviceName;
        posScreenDetection.SoftwareVersion = device.SoftwareVersion;
        posScreenDetection.AndroidVersion = device.AndroidVersion;
        
        posScreenDetection.ServerIP = server.ServerIP;
        posScreenDetection.ServerMACAddress = server.ServerMACAddress;
        posScreenDetection.ServerSoftwareName = server.ServerSoftwareName;
        posScreenDetection.PosScreenKey = server.PosScreenKey;
        
        return posScreenDetection;
    }

    public static String androidVersion() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Returns "code / name", for example version code 42 and name "1.3" give "42 / 1.3". From API
     * 28 the long version code is used. If the package lookup fails it returns an empty string.
     */
    public static String appVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long verCode;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                verCode = pInfo.getLongVersionCode();
            } else {
                verCode = pInfo.versionCode;
            }
            String verName = pInfo.versionName;
            return String.format("%d / %s", verCode, verName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * null and "" are returned unchanged; only the first char is upper-cased, so "acme" becomes
     * "Acme".
     */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        char first = s.charAt(0);
        return Character.toUpperCase(first) + s.substring(1);
    }
    
    @SuppressLint("HardwareIds")
    public static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // The comparison ignores case so the manufacturer is not repeated. For example,
        // manufacturer "acme" with model "acme X1" gives "Acme X1", and with model "X1" gives
        // "Acme X1" via the else branch.
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    
    public String getAndroidDeviceName() {
        return AndroidDeviceName;
    }
    
    public String getAndroidIP() {
        return AndroidIP;
    }
    
    public String getAndroidMACAddress() {
        return AndroidMACAddress;
    }
    
    public String getAndroidVersion() {
        return AndroidVersion;
    }
    
    public String getPosScreenKey() {
        return PosScreenKey;
    }
    
    public String getServerIP() {
        return ServerIP;
    }
    
    public String getServerMACAddress() {
        return ServerMACAddress;
    }
    
    public String getServerSoftwareName() {
        return ServerSoftwareName;
    }
    
    public String getSoftwareVersion() {
        return SoftwareVersion;
    }
    
    public static POSScreenDetection getPOSScreenData(Context context) {
        POSScreenDetection posScreenDetection = new POSScreenDetection();
        
        posScreenDetection.AndroidDeviceName = deviceName();
        posScreenDetection.SoftwareVersion = appVersion(context);
        posScreenDetection.AndroidIP = WifiUtils.getIPAddress(context);
        String macAddress = "";
        try {
            macAddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (macAddress != null && !macAddress.isEmpty()) {
                
                // Longer IDs are cut to 12 characters before upper-casing, so "a1b2c3d4e5f6a7b8"
                // becomes "A1B2C3D4E5F6". Shorter IDs keep their length.
                if (macAddress.length() > 12) {
                    macAddress = macAddress.substring(0, 12);
                }
                macAddress = macAddress.toUpperCase();
            } else {
                macAddress = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            macAddress = "";
        }
        // An exception or a null or empty ANDROID_ID both leave an empty string, which this
        // replaces with the all-zero placeholder.
        if (macAddress == null || macAddress.isEmpty()) {
            macAddress = "000000000000";
        }
        posScreenDetection.AndroidMACAddress = macAddress;
        posScreenDetection.AndroidVersion = androidVersion();
        
        return posScreenDetection;
    }
    
    public void setAndroidDeviceName(String androidDeviceName) {
        AndroidDeviceName = androidDeviceName;
    }
    
    public void setAndroidIP(String androidIP) {
        AndroidIP = androidIP;
    }
    
    public void setAndroidMACAddress(String androidMACAddress) {
        AndroidMACAddress = androidMACAddress;
    }
    
    public void setAndroidVersion(String androidVersion) {
        AndroidVersion = androidVersion;
    }
    
    public void setPosScreenKey(String posScreenKey) {
        PosScreenKey = posScreenKey;
    }
    
    public void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }
    
    public void setServerMACAddress(String serverMACAddress) {
        ServerMACAddress = serverMACAddress;
    }
    
    public void setServerSoftwareName(String serverSoftwareName) {
        ServerSoftwareName = serverSoftwareName;
    }
    
    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }
}
