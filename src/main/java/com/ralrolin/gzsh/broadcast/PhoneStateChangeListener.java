package com.ralrolin.gzsh.broadcast;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.gzsh.service.WebSocketService;

/**
 * 移动数据连接状态变化时, 重新连接 websocket
 */
public class PhoneStateChangeListener extends PhoneStateListener {
    private static final String TAG = PhoneStateChangeListener.class.getName();

    private WebSocketService service;

    public PhoneStateChangeListener(WebSocketService service) {
        this.service = service;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        LogUtils.d(TAG, "onDataConnectionStateChanged()... state=" + state);
        if (state == TelephonyManager.DATA_CONNECTED) {
            service.connect();
        }
    }
}
