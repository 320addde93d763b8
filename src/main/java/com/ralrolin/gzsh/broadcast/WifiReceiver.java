package com.ralrolin.gzsh.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of every Wi-Fi or connectivity broadcast it is registered for, so the screen
 * reads the current network again.
 */
public class WifiReceiver extends BroadcastReceiver {

    private ConnectionListener listener;

    public void setOnWifiChangeListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onConection();
        }
    }
}
