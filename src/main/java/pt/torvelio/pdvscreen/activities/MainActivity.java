/*
 * Full-screen, always-on display activity that shows an offline splash until HTML arrives over
 * TCP. When HTML arrives it swaps to a WebView that renders it and plays a sound. onCreate reads
 * the saved layout key to choose light or dark styling and starts a TCP server task whose handler
 * feeds the WebView. When the device has a usable IP it also starts a UDP receive task whose
 * handler saves a new layout key to the shared preferences; otherwise it warns the user and starts
 * WifiConnectThread. onStart repeats the warning while UDP is not running and there is still no
 * usable IP.
 */
package pt.torvelio.pdvscreen.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import app.wifi.WifiConnectThread;
import app.wifi.WifiUtils;

import pt.torvelio.pdvscreen.R;
import pt.torvelio.pdvscreen.classes.POSScreenDetection;

public class MainActivity extends AppCompatActivity {
    public UdpManager udpManager;
    /**
     * Set only at the end of onCreate and read in onStart; true means a UdpReceiveTask was
     * submitted to the UDP executor.
     */
    public volatile boolean udpRunning;
    
    public LinearLayout screenLayout, activityLayout, webViewLayout;
    public TextView screenText;
    public ImageView logoImage;

    public SharedPreferences preferences;
    
    public Handler udpHandler;
    
    public FileLogger logger;

    
    @SuppressLint({"WrongViewCast", "SetJavaScriptEnabled"}) @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        logger = new FileLogger(this);
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.messagebox);
        
        preferences = getSharedPreferences(getString(R.string.stPreferences), MODE_PRIVATE);
        // Missing key falls back to "1". Only "2" selects dark mode; any other value gets light
        // mode. The key is read only here, so a key saved later by udpHandler changes the styling
        // only the next time onCreate runs.
        String posScreenLayout = preferences.getString(getString(R.string.stPosScreenLayoutKey), "1");
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        
        screenLayout = findViewById(R.id.llScreen);
        activityLayout = findViewById(R.id.llActivity);
        screenText = findViewById(R.id.tvScreen);
        webViewLayout = findViewById(R.id.llWebView);
        logoImage = findViewById(R.id.imgLogo);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        
        //Inicializar WebView
        final WebView webView = findViewById(R.id.WebView);
        
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A Handler built without a Looper binds to the calling thread's looper, here the main
        // thread, so handleMessage may change views. Each message delivered through TcpServerTask
        // must carry a String of HTML in obj, or the cast throws ClassCastException.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                screenLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.VISIBLE);
                logger.log("Message received. Updating webview...");
                final String message = (String)msg.obj;
                logger.log("HTML: " + message);
                // The load is posted 200 ms later, so it runs after this handler returns and after
                // the visibility swap above. The message is copied into a final local so the
                // Runnable can capture it.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadData(message, "text/html; charset=utf-8", "UTF-8");
                    }
                }, 200);
                mediaPlayer.start();
                super.handleMessage(msg);
            }
        };
        // Expects a POSScreenDetection in obj and saves its PosScreenKey under the same key
        // onCreate reads. apply() writes asynchronously, and nothing here restyles the current
        // screen.
        udpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                POSScreenDetection posScreenDetection = (POSScreenDetection)msg.obj;
                SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences(getString(R.string.stPreferences), MODE_PRIVATE).edit();
                editor.putString(MainActivity.this.getString(R.string.stPosScreenLayoutKey), posScreenDetection.getPosScreenKey());
                editor.apply();
                logger.log("UDP broadcast received");
                super.handleMessage(msg);
            }
        };
        // Start in the offline state: splash and status text visible, WebView hidden until the
        // first TCP message.
        screenLayout.setVisibility(View.VISIBLE);
        screenText.setText(R.string.stScreenOffline);
        webViewLayout.setVisibility(View.GONE);
        
        logger.log("Layout Key: " + posScreenLayout);
        if (posScreenLayout.equalsIgnoreCase("2")) {
            logger.log("Enabling darkmode");
            logoImage.setImageResource(R.drawable.pdv_screen_2);
            screenText.setTextColor(getResources().getColor(R.color.colorDarkModeWhite));
            activityLayout.setBackgroundColor(getResources().getColor(R.color.colorDarkModeGrey));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorDarkModeGrey));
            }
        } else {
            // default to lightmode
            logger.log("Enabling lightmode");
            logoImage.setImageResource(R.drawable.pdv_screen);
        }
        
        TcpManager tcpManager = new TcpManager(logger);
        tcpManager.executor.execute(new TcpServerTask(tcpManager, handler));
        
        udpManager = new UdpManager(logger);
        POSScreenDetection posScreenDetection = POSScreenDetection.getPOSScreenData(MainActivity.this);
        
        if (posScreenDetection.getAndroidIP() != null && !posScreenDetection.getAndroidIP().isEmpty() &&
                !posScreenDetection.getAndroidIP().equalsIgnoreCase("0.0.0.0")) {
            udpManager.executor.execute(new UdpReceiveTask(udpManager, udpHandler, posScreenDetection));
            udpRunning = true;
        } else {
            Toast.makeText(MainActivity.this, R.string.turnOnWIFI, Toast.LENGTH_SHORT).show();
            udpRunning = false;
            // Runs in place of the UDP listener; udpRunning stays false, so onStart keeps checking
            // the IP.
            new WifiConnectThread(MainActivity.this).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.log("OnStart -> UDP Running: " + udpRunning);
        // Re-reads the IP on every start but only shows the toast; it does not start the UDP task
        // even if an address has appeared.
        if (!udpRunning) {
            String ip = WifiUtils.getIPAddress(getApplicationContext());
            if (ip == null || ip.isEmpty() || ip.equalsIgnoreCase("0.0.0.0")) {
                Toast.makeText(MainActivity.this, R.string.turnOnWIFI, Toast.LENGTH_SHORT).show();
            }
        }
        
    }
}
