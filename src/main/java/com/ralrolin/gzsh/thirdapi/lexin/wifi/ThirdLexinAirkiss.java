package com.ralrolin.gzsh.thirdapi.lexin.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Wi-Fi setup of the scale over AirKiss. One AirKiss serves every screen, so a second start while
 * one runs adds nothing; its result goes to the screen that asked last, on the main thread. After
 * stop3rdAutoDevice() the run's result is dropped.
 */
public class ThirdLexinAirkiss implements AirKiss.OnConfigResult {

    private static ThirdLexinAirkiss me;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AirKiss airKiss;
    private AirKiss.OnConfigResult listener;
    private boolean stopped;

    /**
     * Must be called on the main thread the first time, where AirKiss reports its results.
     */
    public static synchronized ThirdLexinAirkiss getMe(AirKiss.OnConfigResult listener) {
        if (me == null) {
            me = new ThirdLexinAirkiss();
            me.airKiss = new AirKiss(me);
        }
        me.listener = listener;
        return me;
    }

    public void init3rdAutoDevice(String ssid, String pwd) {
        stopped = false;
        airKiss.configWifiInfo(ssid, pwd);
    }

    public void stop3rdAutoDevice() {
        stopped = true;
        airKiss.stopConfigWifiInfo();
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without its quotes; "" when there is none or it is
     * hidden from the app.
     */
    public String getWifiCurrent(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onResult(final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped && listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
