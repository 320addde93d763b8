package com.ralrolin.gzsh.service;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;

/**
 * 保持 CPU 唤醒, 使后台 websocket 的心跳与重连在锁屏时也能进行
 */
public class KeepAliveHelper {
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void attach(Service service) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, KeepAliveHelper.class.getName());
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public static synchronized void detach() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
