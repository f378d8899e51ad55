package app.network;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The TcpServerTask class handles the TCP server logic, waiting for a client connection and processing messages
 */
public class TcpServerTask implements Runnable
{
    public final TcpManager manager;  // Instance of the TcpManager class
    public final Handler handler;     // Instance of the Handler class

    public TcpServerTask( final TcpManager manager, final Handler handler )
    {
        this.manager = manager;  // Assigning the manager variable as an instance of the TcpManager class
        this.handler = handler;  // Assigning the handler variable as an instance of the Handler class
    }

    @Override
    public void run()
    {
        // Forwards every received message to the handler
        class TcpMessageListener implements TcpConnection.MessageListener
        {
            @Override
            public void messageReceived(String message)
            {
                final Message msg = handler.obtainMessage();
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }

        // Each run replaces any earlier connection on the manager with a new one.
        manager.tcp = new TcpConnection(manager.logger, new TcpMessageListener()); // Instance of TcpConnection

        manager.tcp.connected = true;

        try
        {
            manager.tcp.logger.log("[TCP] Connecting...");

            // create a server socket
            ServerSocket serverSocket = new ServerSocket();
            // Must come before bind, so the port can be bound again soon after an earlier server
            // socket closed.
            serverSocket.setReuseAddress(true);
            manager.tcp.logger.log("[TCP] Binding to server socket port "+ TcpConnection.SERVERPORT);
            serverSocket.bind(new InetSocketAddress(TcpConnection.SERVERPORT));
            manager.tcp.logger.log("[TCP] Binded to server socket port "+ TcpConnection.SERVERPORT);

            try
            {
                //server socket listening for client
                while (true)
                {
                    Socket client;
                    // listen for incoming clients
                    manager.tcp.logger.log("[TCP] Waiting for socket...");
                    client = serverSocket.accept();

                    try
                    {
                        manager.tcp.logger.log("[TCP] Connection done");

                        // init PrintWriter and send a message to client connected
                        manager.tcp.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(client.getOutputStream())), true );
                        manager.tcp.writer.println("[TCP] Trial from Android");
                        manager.tcp.logger.log("[TCP] Reading buffer...");

                        // Create a BufferedReader instance with an InputStreamReader instance and read the message from the client
                        manager.tcp.reader = new BufferedReader(new InputStreamReader(client.getInputStream()));

                        // Real Time communication with the socket client
                        while( manager.tcp.connected )
                        {
                            manager.tcp.logger.log("[TCP] Reading message from server...");

                            // Read the message from the client
                            manager.tcp.lastMessage = manager.tcp.reader.readLine();

                            manager.tcp.logger.log("[TCP] Message received");
                            manager.tcp.logger.log("[TCP] Server message: " + manager.tcp.lastMessage);
                            manager.tcp.logger.log("[TCP] Message listener: " + manager.tcp.listener);

                            // Only non-null lines reach the listener. Null means the client has
                            // gone.
                            if( manager.tcp.lastMessage != null && manager.tcp.listener != null )
                            {
                                manager.tcp.logger.log("[TCP] messageReceived being called");
                                manager.tcp.listener.messageReceived( manager.tcp.lastMessage );
                            }

                            // check if the client closed the connection
                            if( manager.tcp.lastMessage == null )
                            {
                                // close the client connection
                                manager.tcp.connected = false;
                                client.close();
                                manager.tcp.logger.log("[TCP] Socket is now closed");
                            }
                        }
                        // Set back to true so the read loop runs for the next accepted client.
                        manager.tcp.connected = true;
                    }
                    catch( Exception e )
                    {
                        manager.tcp.logger.log("[TCP] Error "+e.getMessage());
                    }
                    finally
                    {
                        // Runs on error too. Closing a socket that is already closed has no
                        // effect.
                        client.close();
                    }
                }
            }
            catch( Exception e )
            {
                // Any exception that escapes the client handling, such as a failed accept, ends
                // the server. The finally block then closes the server socket.
                manager.tcp.logger.log("[TCP] Error "+e.getMessage());
            }
            finally
            {
                serverSocket.close();
            }
        }
        catch( Exception e )
        {
            manager.tcp.logger.log("[TCP] Error "+e.getMessage());
        }

        // Handler della mainactivity/conexao socket
        handler.post(new Runnable()
        {
            @Override public void run()
            {

            }
        });
    }

}
