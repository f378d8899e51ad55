package app.network;

import android.os.Handler;
import android.os.Message;

import pt.torvelio.pdvscreen.classes.POSScreenDetection;

/**
 * The UdpReceiveTask class handles the UDP server logic, receiving and processing messages
 */
public class UdpReceiveTask implements Runnable
{
    public final UdpManager manager;  // The manager variable as an instance of the UdpManager class
    public final Handler handler;     // The handler variable as an instance of the Handler class
    public final POSScreenDetection detection; // the POSScreenDetection instance that should be sent as response to any UDP request

    public UdpReceiveTask(final UdpManager manager, final Handler handler, final POSScreenDetection detection)
    {
        this.manager = manager;   // Assigning the manager variable
        this.handler = handler;   // Assigning the handler variable
        this.detection = detection;
    }

    @Override
    public void run()
    {
        // Called on the executor thread after each response is sent. It forwards the same data to
        // the handler's thread.
        class UdpResponseListener implements UdpResponder.ResponseListener
        {
            public void onResponse(POSScreenDetection data)
            {
                manager.logger.log("messageReceived response " + data);

                final Message message = handler.obtainMessage();
                message.obj = data;
                handler.sendMessage(message);
            }
        }

        // Instantiating a UdpResponder object with the manager's logger and a custom ResponseListener
        manager.responder = new UdpResponder( manager.logger, new UdpResponseListener() );
        // Blocks inside the receive loop, so this task holds the executor thread until the
        // responder stops.
        manager.responder.start( detection );
    }
}
