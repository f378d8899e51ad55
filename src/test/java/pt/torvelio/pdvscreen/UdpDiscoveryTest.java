package pt.torvelio.pdvscreen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.torvelio.pdvscreen.activities.MainActivity;
import pt.torvelio.pdvscreen.classes.POSScreenDetection;

@RunWith(RobolectricTestRunner.class)
public class UdpDiscoveryTest
{
    @Test
    public void answersThePosServerAfterSkippingWhatIsNotJsonAndKeepsItsKey() throws Exception
    {
        // The address is set before launch so that the Wi-Fi wait ends at its first poll.
        Start.setWifi("127.0.0.5");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        try (DatagramSocket server = new DatagramSocket(null))
        {
            // Reuse address lets this socket bind port 8886 even though the app's receiver uses
            // the same port.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.2", 8886));
            // With 200 ms per try and up to 51 tries, the app has about ten seconds to start
            // listening and reply.
            server.setSoTimeout(200);
            byte[] json = "{\"ServerIP\":\"127.0.0.2\",\"ServerMACAddress\":\"AABBCCDDEEFF\",\"ServerSoftwareName\":\"POS\",\"PosScreenKey\":\"2\"}".getBytes();
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            for (int i = 0; ; i++)
            {
                // The junk packet goes first each round, so any reply shows the app skipped it and
                // kept reading.
                server.send(new DatagramPacket("not json".getBytes(), 8, new InetSocketAddress("127.0.0.1", 8886)));
                server.send(new DatagramPacket(json, json.length, new InetSocketAddress("127.0.0.1", 8886)));
                try
                {
                    server.receive(answer);
                    break;
                }
                catch (SocketTimeoutException e)
                {
                    if (i == 50) throw e;
                }
            }
            // Only the received length is decoded, because the rest of the 1024-byte buffer is
            // unused zeros.
            POSScreenDetection data = new Gson().fromJson(new String(answer.getData(), 0, answer.getLength()), POSScreenDetection.class);
            assertEquals("127.0.0.5", data.AndroidIP);
            assertEquals("1 / 1.0", data.SoftwareVersion);
            assertEquals(POSScreenDetection.deviceName(), data.AndroidDeviceName);
            assertEquals("127.0.0.2 AABBCCDDEEFF POS 2", data.ServerIP + " " + data.ServerMACAddress + " " + data.ServerSoftwareName + " " + data.PosScreenKey);
        }

        SharedPreferences preferences = activity.getSharedPreferences(activity.getString(R.string.stPreferences), Context.MODE_PRIVATE);
        // The key is saved apart from the reply, so the test steps for up to about three seconds
        // until it appears.
        for (int i = 0; i < 60 && !preferences.contains(activity.getString(R.string.stPosScreenLayoutKey)); i++)
        {
            Start.step();
        }
        assertEquals("2", preferences.getString(activity.getString(R.string.stPosScreenLayoutKey), null));
    }
}
