/*
 * Holds the shared logger, a single-thread executor that runs queued tasks one at a time, and the
 * slot for the current TCP connection.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TcpManager
{
    public final Executor executor = Executors.newSingleThreadExecutor();
    public FileLogger logger = null;
    public TcpConnection tcp = null;

    public TcpManager( FileLogger _logger )
    {
        new Handler(Looper.getMainLooper());

        logger = _logger;
    }
}
