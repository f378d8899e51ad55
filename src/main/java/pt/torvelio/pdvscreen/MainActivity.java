/*
 * Shows a full-screen customer display that starts on an offline panel and switches to a WebView
 * whenever HTML arrives through the handler given to the TCP server task, playing a sound for each
 * update. A layout key stored in shared preferences is read once at creation to choose the light
 * or dark look. A UDP receive task starts only when the device reports a usable IP. Its handler
 * saves the layout key carried by each received POSScreenDetection, so a new key takes effect on
 * the next creation. Without an IP, the activity shows a Wi-Fi toast and starts NetworkCheckThread
 * instead.
 */
package pt.torvelio.pdvscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.network.FileLogger;
import app.network.TcpManager;
import app.network.TcpServerTask;
import app.network.UdpManager;
import app.network.UdpReceiveTask;
import app.wifi.WifiUtils;

import core.app.util.NetworkCheckThread;

import pt.torvelio.pdvscreen.classes.POSScreenDetection;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and passed to UdpReceiveTask; each message it handles must carry a
     * POSScreenDetection in obj.
     */
    public Handler serverHandler;

    // UDP
    public UdpManager udpManager;
    public FileLogger logger;
    /**
     * True only when onCreate submitted the UDP receive task; volatile so a write from another
     * thread is seen by onStart.
     */
    public volatile boolean isUDPRunning;
    public SharedPreferences preferences;
    public ImageView logoImage;
    public TextView screenText;
    public LinearLayout screenLayout;
    public LinearLayout activityLayout;
    public LinearLayout webViewLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        logger = new FileLogger(this);
        // One player is created here and started again for every screen update.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.messagebox);

        preferences = this.getSharedPreferences(getString(R.string.stPreferences), Context.MODE_PRIVATE);
        // Falls back to "1", the light layout, when no key has been saved yet.
        String posScreenLayoutKey = preferences.getString(getString(R.string.stPosScreenLayoutKey), "1");

        // Hides the status and navigation bars and keeps the display awake.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        screenLayout = this.findViewById(R.id.llScreen);
        activityLayout = this.findViewById(R.id.llActivity);
        screenText = this.findViewById(R.id.tvScreen);
        final WebView webView = this.findViewById(R.id.WebView);
        webViewLayout = this.findViewById(R.id.llWebView);
        logoImage = this.findViewById(R.id.imgLogo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load skip cached resources.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Handler para processar a recepção da mensagem e atualizar a webview
        Handler screenUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message mensagem) {

                // The first update swaps the offline panel for the web view, and later updates
                // keep it shown.
                screenLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.VISIBLE);

                if (logger.enabled) {
                    Log.d("DEBUG", "Msg recebida. A atualizar webview");
                }

                // The sender must put a String in obj; any other type throws ClassCastException
                // here.
                final String html = (String) mensagem.obj;
                logger.log("html: " + html);

                // Runs the load 200 ms later on the WebView's queue, after the visibility change
                // above.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
                    }
                }, 200);

                mp.start();

                super.handleMessage(mensagem);
            }
        };

        serverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast requires a POSScreenDetection; its PosScreenKey is stored even if null.
                POSScreenDetection currentDeviceInformation = (POSScreenDetection) msg.obj;

                // Opens the same preferences file as the field, under a local name that shadows
                // it.
                SharedPreferences preferences = MainActivity.this.getSharedPreferences(getString(R.string.stPreferences), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.stPosScreenLayoutKey), currentDeviceInformation.PosScreenKey);
                // apply writes in the background, and the view is not restyled here because the
                // key is read only in onCreate.
                editor.apply();

                if (logger.enabled) {
                    Log.d("DEBUG", "UDP REcebido a passar para em comunicação");
                }

                super.handleMessage(msg);
            }
        };

        // Every launch starts on the offline message until the first HTML arrives.
        screenLayout.setVisibility(View.VISIBLE);
        screenText.setText(R.string.stScreenOffline);
        webViewLayout.setVisibility(View.GONE);

        logger.log("posScreenLayoutKey=" + posScreenLayoutKey);

        // Only "2" gives the dark style (case-insensitive); "1" or any other value gives light.
        if (posScreenLayoutKey.equalsIgnoreCase("2")) {
            if (logger.enabled) {
                Log.d("DEBUG", "A entrar em dark mode");
            }
            logoImage.setImageResource(R.drawable.pdv_screen_2);
            screenText.setTextColor(getResources().getColor(R.color.colorDarkModeWhite));
            activityLayout.setBackgroundColor(getResources().getColor(R.color.colorDarkModeGrey));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorDarkModeGrey));
            }
        } else {
            if (logger.enabled) {
                Log.d("DEBUG", "A entrar em light mode");
            }
            logoImage.setImageResource(R.drawable.pdv_screen);
        }

        // The manager is kept only in a local variable, so the activity holds no later reference
        // to it.
        TcpManager tcpManager = new TcpManager(logger);
        tcpManager.executor.execute(new TcpServerTask(tcpManager, screenUpdateHandler));

        udpManager = new UdpManager(logger);
        POSScreenDetection POSScreenData = POSScreenDetection.getPOSScreenData(this);

        if (POSScreenData.AndroidIP != null &&
                !POSScreenData.AndroidIP.isEmpty() &&
                !POSScreenData.AndroidIP.equalsIgnoreCase("0.0.0.0")) {
            udpManager.executor.execute(new UdpReceiveTask(udpManager, serverHandler, POSScreenData));
            isUDPRunning = true;
        } else {
            Toast.makeText(this, R.string.turnOnWIFI, Toast.LENGTH_SHORT).show();
            isUDPRunning = false;
            new NetworkCheckThread(this).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        logger.log("OnStart -> isUDPRunning = " + isUDPRunning);

        // onStart never starts UDP itself; it only warns again when there is still no address.
        if (!isUDPRunning) {
            String ipAddress = WifiUtils.getIPAddress(getApplicationContext());

            if ((ipAddress == null) || ipAddress.isEmpty() || (ipAddress.equalsIgnoreCase("0.0.0.0"))) {
                Toast.makeText(this, R.string.turnOnWIFI, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
