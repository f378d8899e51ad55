/*
 * Bundles the logger, a single-thread executor for the UDP receive loop, and the responder slot
 * that the receive task fills.
 */
package app.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UdpManager
{
    public final Executor executor = Executors.newSingleThreadExecutor();
    public FileLogger logger = null;
    public UdpResponder responder = null;

    public UdpManager(FileLogger _logger)
    {
        logger = _logger;
    }
}
