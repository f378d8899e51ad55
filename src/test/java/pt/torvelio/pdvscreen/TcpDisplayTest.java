/*
 * Acts as a client on the app's TCP port. It checks the greeting line, then sends HTML lines and
 * waits for each to become the web view's content, with the offline layout hidden and the message
 * sound playing. It then opens a connection that is reset on close, and checks that a fresh client
 * can still show a line afterwards.
 */
package pt.torvelio.pdvscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import pt.torvelio.pdvscreen.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TcpDisplayTest
{
    MainActivity activity;

    @Test
    public void eachHtmlLineOfEachClientShowsWithSoundAfterAReset() throws Exception
    {
        Start.registerSound();
        MediaPlayer[] sound = new MediaPlayer[1];
        // The listener keeps the media player the app creates, so the test can check that it
        // plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        try (Socket client = connect())
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
            assertEquals("[TCP] Trial from Android", reader.readLine());
            PrintWriter writer = new PrintWriter(client.getOutputStream(), true);
            writer.println("<p>one</p>");
            assertShown("<p>one</p>");
            assertEquals(View.GONE, activity.screenLayout.getVisibility());
            assertTrue(sound[0].isPlaying());
            writer.println("<p>two</p>");
            assertShown("<p>two</p>");
        }
        try (Socket reset = connect())
        {
            new BufferedReader(new InputStreamReader(reset.getInputStream())).readLine();
            // Linger on with a zero timeout makes close send a reset instead of a normal end of
            // stream.
            reset.setSoLinger(true, 0);
        }
        try (Socket client = connect())
        {
            new PrintWriter(client.getOutputStream(), true).println("<p>three</p>");
        }
        assertShown("<p>three</p>");
    }

    Socket connect() throws Exception
    {
        // The server may not be listening yet right after setup, so this retries up to 101 times
        // with a 50 ms step between tries and rethrows the last failure.
        for (int i = 0; ; i++)
        {
            try
            {
                return new Socket("127.0.0.1", 8887);
            }
            catch (Exception e)
            {
                if (i == 100) throw e;
                Start.step();
            }
        }
    }

    void assertShown(String html) throws Exception
    {
        // This waits up to about three seconds, and the assert after it reports the last content
        // seen if the HTML never showed.
        for (int i = 0; i < 60 && !Start.screen(activity).equals(html); i++)
        {
            Start.step();
        }
        assertEquals(html, Start.screen(activity));
    }
}
