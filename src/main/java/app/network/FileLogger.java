/*
 * Logs each message to logcat under a fixed tag. It also appends the message to a log file in a
 * "logs" folder beside the app's external files directory, prefixed with a day-first timestamp and
 * ended with CRLF.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger
{
    public Context context = null;
    public boolean enabled = false;

    public FileLogger( Context context )
    {
        this.context = context;
    }

    public void log( final String log )
    {
        Log.d("PDVScreen", log);

        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String directoryPath = context.getExternalFilesDir("/").getParent() +"/logs/" ;
            File dir = new File(directoryPath);
            if(!dir.exists()) {
                dir.mkdir();
            }
            // The true flag opens the file in append mode so earlier entries are kept, and
            // try-with-resources closes the writer after every message.
            try (FileWriter fw = new FileWriter(new File(directoryPath+"PDVScreen.log"), true))
            {
                fw.write(formatter.format(new Date()) + " - "+log+"\r\n");
            }
        }
        catch (IOException e)
        {
            // An IO failure only prints a stack trace, so a lost entry never reaches the caller.
            e.printStackTrace();
        }
    }

}
