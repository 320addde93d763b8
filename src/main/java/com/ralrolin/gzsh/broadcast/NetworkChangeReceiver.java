/*
 * Reacts to connectivity broadcasts by connecting or disconnecting the WebSocketService it was
 * built with. It then posts a network-change event carrying whether a network is up.
 */
package com.ralrolin.gzsh.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.service.WebSocketService;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getName();

    private WebSocketService service = null;

    /**
     * Every broadcast calls the service, so it must be non-null.
     */
    public NetworkChangeReceiver(WebSocketService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "ConnectivityReceiver.onReceive()...");

        boolean isConnectNetwork = false;

        if (NetworkUtils.isNetworkConnected(context)) {
            isConnectNetwork = true;
            service.connect();
        } else {
            service.disconnect();
        }

        // Posted only after connect or disconnect has been called; it carries true only when
        // connected.
        EventBus.getDefault().post(new BaseEvent("event_bus_tag_network_change", isConnectNetwork));
    }

}
