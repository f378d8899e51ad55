package app.network;

import java.io.BufferedReader;
import java.io.PrintWriter;

/**
 * The TcpConnection class handles the TCP connection logic
 */
public class TcpConnection
{
    public FileLogger logger = null;            // Instance of the logger class
    public PrintWriter writer;                  // the writer for the data
    public BufferedReader reader;               // the reader for the data
    /**
     * Null once the client has closed its end of the stream.
     */
    public String lastMessage;                  // variable to hold the last TCP Message
    public MessageListener listener = null;     // Instance of the Messagelistener class
    /**
     * The server task clears this when the client disconnects, which ends its read loop.
     */
    public boolean connected = false;           // Boolean to indicate if the connection is active
    /**
     * The server task binds to this port. Package-private, so only app.network code reads it.
     */
    final static int SERVERPORT = 8887;         // Scoket port

    /**
     *  interface to handle the incoming messages
     */
    public interface MessageListener
    {
        // called when message is received
        void messageReceived(String message);
    }

    public TcpConnection( FileLogger _logger, MessageListener _listener )
    {
        logger = _logger;
        listener = _listener;
    }

}
