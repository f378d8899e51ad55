/*
 * Listens for UDP datagrams on port 8886 and parses each JSON payload from another host into a
 * POSScreenDetection. It merges that into the device's own detection data, sends the merged object
 * back as JSON to the server IP it carries on port 8886, and then passes it to the listener. start
 * blocks its thread and loops while running is true, while sendResponse opens a separate
 * short-lived socket for each send attempt.
 */
package app.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import pt.torvelio.pdvscreen.classes.POSScreenDetection;

public class UdpResponder
{
    public FileLogger logger = null;                   // Instance of the logger class
    public ResponseListener responseListener = null;   // Instance of the ResponseListener interface
    /**
     * Volatile so that a false written by another thread is seen by the loop in start, which
     * rechecks it at least every ten seconds because of the receive timeout.
     */
    public volatile boolean running = false;           // Flag to control the responder loop
    public DatagramSocket socket = null;               // UDP socket

    /**
     * Interface to handle varying UDPResponder events
     */
    public interface ResponseListener
    {
        // Called when response is sent
        void onResponse(POSScreenDetection data);
    }

    public UdpResponder(FileLogger logger, ResponseListener responseListener)
    {
        this.logger = logger;
        this.responseListener = responseListener;
    }

    /**
     * Makes up to three attempts, 200 ms apart, and returns after the first one that succeeds. For
     * example, the counter goes 1 and 2 with a wait after each failure, while a third failure
     * makes it 3, which skips the wait, ends the loop and logs "after 3 attempts".
     */
    public final void sendResponse( POSScreenDetection response)
    {
        Gson gson = new Gson();

        String jsonString = gson.toJson(response);
        logger.log("[UDP BROADCAST] Sending response: " + jsonString );

        int maxRetries = 2; // Maximum retries
        int responseRetries = 0;
        while (responseRetries <= maxRetries)
        {
            DatagramSocket socket = null;
            try
            {
                // A host name may trigger a DNS lookup, and a failed resolution throws, which
                // counts as one failed attempt.
                InetAddress address = InetAddress.getByName(response.getServerIP());

                // The payload uses the platform default charset and is sent as a single datagram.
                byte[] sendData = jsonString.getBytes();
                DatagramPacket sendPacket = new DatagramPacket( sendData, sendData.length, address, 8886 );

                // An unbound socket is used here so a send never touches the receive socket bound
                // to 8886.
                socket = new DatagramSocket();
                socket.send(sendPacket);

                logger.log("[UDP BROADCAST] Response sent to " + address.getHostAddress() + ":8886");
                return;
            }
            catch (Exception e)
            {
                responseRetries++;
                logger.log("[UDP BROADCAST] Send attempt " + responseRetries + " failed: " + e.getMessage());

                if ( responseRetries <= maxRetries )
                {
                    try
                    {
                        // An interrupt during the pause is swallowed, so the remaining retries
                        // still run.
                        Thread.sleep(200); // Wait 200ms before retrying
                    }
                    catch (InterruptedException ie)
                    {
                        // Ignore
                    }
                }
            }
            finally
            {
                // This finally block also runs after a successful send, closing the socket before
                // the method returns.
                if (socket != null && !socket.isClosed())
                {
                    socket.close();
                }
            }
        }

        logger.log("[UDP BROADCAST] Failed to send response after " + (maxRetries + 1) + " attempts");
    }

    /**
     * The data argument must be non-null because its Android IP is read for every packet. The
     * socket is created unbound so address reuse can be enabled before binding to 8886.
     */
    void start(POSScreenDetection data)
    {
        running = true;
        try
        {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new java.net.InetSocketAddress(8886));
            socket.setBroadcast(true);
            // The ten-second timeout makes receive return periodically, which lets the loop see
            // that running has been cleared.
            socket.setSoTimeout(10000);

            logger.log("[UDP BROADCAST] Receiver started on port 8886");

            // The single 1024-byte buffer is reused, and each new packet resets the readable
            // length to the full buffer. Datagrams longer than 1024 bytes are truncated, so their
            // JSON fails to parse.
            byte[] buffer = new byte[1024];
            while (running)
            {
                try
                {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive( packet );

                    InetAddress senderAddress = packet.getAddress();
                    String senderIP = senderAddress.getHostAddress();

                    // Ignorar pacotes enviados por este próprio dispositivo
                    if ( senderIP.equals( "::1" )
                        || senderIP.equals("127.0.0.1")
                        || senderIP.equals( data.getAndroidIP() ) )
                    {
                        // Packets from loopback or from the device's own address are dropped, so
                        // the device never answers itself.
                        continue;
                    }

                    logger.log("[UDP BROADCAST] Package received from " + senderAddress.getHostAddress());

                    // Only the received length is decoded, and NUL characters are stripped so that
                    // zero-padded payloads still parse.
                    String jsonString = new String(packet.getData(), 0, packet.getLength()).replace("\0", "");
                    logger.log("[UDP BROADCAST] Received: " + jsonString);

                    POSScreenDetection serverData = null;
                    try
                    {
                        Gson gson = new Gson();
                        // Malformed JSON throws and is skipped, while an empty payload makes Gson
                        // return null, which is handled below.
                        serverData = gson.fromJson(jsonString, POSScreenDetection.class);
                    }
                    catch (Exception e)
                    {
                        logger.log("[UDP BROADCAST] Error parsing JSON: " + e.getMessage());
                        continue;
                    }

                    if (serverData != null)
                    {
                        logger.log("[UDP BROADCAST] Parsed: IP=" + serverData.getServerIP() +
                                   " Mac=" + serverData.getServerMACAddress());

                        // Atualizar dados existentes com novos dados do servidor
                        POSScreenDetection posScreenData = POSScreenDetection.addServerDataToPOSScreenData(data, serverData);
                        // The response goes out before the listener is called, and both run on
                        // this receive thread, so a slow send delays the next receive.
                        sendResponse( posScreenData );

                        if ( responseListener != null )
                        {
                            responseListener.onResponse(posScreenData);
                        }
                    }
                    else
                    {
                        logger.log("[UDP BROADCAST] Parsed object is null, skipping");
                    }
                }
                catch ( SocketTimeoutException e )
                {
                    // A timeout is normal: control goes back to the loop condition to check
                    // running.
                    continue;
                }
                catch ( IOException e )
                {
                    // Other IO errors are logged only while running is still true, followed by a
                    // one-second pause so that repeated failures do not spin the loop.
                    if ( running )
                    {
                        logger.log("[UDP BROADCAST] Error during receive: " + e.getMessage());
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch ( InterruptedException i )
                        {
                            // Ignore
                        }
                    }
                }
            }
        }
        catch ( SocketException e )
        {
            // This also covers a failure to bind or configure the socket, for example when the
            // port is unavailable, and the finally block below still runs.
            logger.log("[UDP BROADCAST] Failed to create socket: " + e.getMessage());
        }
        finally
        {
            if ( socket != null && !socket.isClosed() )
            {
                socket.close();
            }
            logger.log("[UDP BROADCAST] Receiver stopped");
        }
    }
}
