/*
 * Checks two derived fields of the detection data. The Android ID is cut to its first twelve
 * characters in upper case, or twelve zeros when the ID is null. The device name joins
 * manufacturer and model, with the manufacturer capitalised and not repeated when the model
 * already starts with it.
 */
package pt.torvelio.pdvscreen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import pt.torvelio.pdvscreen.classes.POSScreenDetection;

@RunWith(RobolectricTestRunner.class)
public class POSScreenDetectionTest
{
    @Test
    public void androidIdIsCutToTwelveUpperCaseOrZerosWhenNone()
    {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abcdef0123456789");
        assertEquals("ABCDEF012345", POSScreenDetection.getPOSScreenData(context).AndroidMACAddress);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("000000000000", POSScreenDetection.getPOSScreenData(context).AndroidMACAddress);
    }

    @Test
    public void deviceNameNamesTheManufacturerOnce()
    {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-T500");
        // Lower-case "samsung" is capitalised and put before the model.
        assertEquals("Samsung SM-T500", POSScreenDetection.deviceName());
        ShadowBuild.setManufacturer("Google");
        // The model already begins with the manufacturer in another case, so the result has it
        // only once, as "Google Pixel 8".
        ShadowBuild.setModel("google Pixel 8");
        assertEquals("Google Pixel 8", POSScreenDetection.deviceName());
    }
}
