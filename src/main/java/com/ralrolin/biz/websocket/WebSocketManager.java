/*
 * Keeps one WebSocket connection to ApiConfig.webSocketUrl and fans its events out to registered
 * listeners. connect passes this object as the handler, so the onOpen, onTextMessage and onClose
 * callbacks arrive here. Opening starts a heartbeat thread, and closing or disconnect stops it.
 * sendMessage serialises a map to JSON and refuses any command other than the login-free ones
 * until setLogined(true) has been called. Both connect and disconnect reset that login flag, so
 * every new connection needs a fresh login before other commands go through.
 */
package com.ralrolin.biz.websocket;

import com.google.gson.Gson;
import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.core.utils.LogUtils;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * websocket 管理单例类
 *
 */
public class WebSocketManager extends WebSocketConnectionHandler {
    private final static String TAG = WebSocketManager.class.getCanonicalName();
    /**
     * The shared instance, created on the first getInstance call.
     */
    private static WebSocketManager instance;
    /**
     * Null before the first connect and after disconnect, which makes connect build a new
     * connection object.
     */
    private WebSocket connection;
    private String sessionId = "";
    private Gson gson = new Gson();
    /**
     * Gates sendMessage; it is set from outside through setLogined.
     */
    private boolean logined = false;
    /**
     * The current heartbeat thread, or null when none is running.
     */
    private HeartbeatThread heartbeat;
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during a callback
     * without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<WebSocketListener> listeners = new CopyOnWriteArrayList<WebSocketListener>();
    private List<String> loginFreeCommands = new ArrayList<String>();

    private WebSocketManager() {
        // These are the only cmd values that sendMessage accepts before login.
        loginFreeCommands.add("H");
        loginFreeCommands.add("login");
    }

    public static WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    /**
     * The connection object is reused if it exists. The outcome is reported only through the
     * onOpen or onClose callbacks. A WebSocketException is printed and swallowed, so the caller
     * gets no signal from this method.
     */
    public void connect() {
        if (connection == null) {
            connection = new WebSocketConnection();
        }
        try {
            // A new connection starts unauthenticated, whatever the previous state.
            logined = false;
            LogUtils.w("verking", "socket host:" + ApiConfig.webSocketUrl);
            connection.connect(ApiConfig.webSocketUrl, this);
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the reference makes the next connect create a fresh WebSocketConnection,
            // and clearing sessionId drops the old session.
            connection = null;
            sessionId = "";
            logined = false;
        }
        try {
            if (heartbeat != null) {
                // HeartbeatThread.interrupt sets its stop flag as well as interrupting a sleep, so
                // the loop ends.
                heartbeat.interrupt();
                heartbeat = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        // A null connection counts as disconnected.
        return connection != null ? connection.isConnected() : false;
    }

    /**
     * 如果没有连接则重新连接
     *
     * @param needReconnect
     * @return
     */
    public boolean isConnected(boolean needReconnect) {
        // With needReconnect false, this is the same as isConnected().
        boolean isConnected = isConnected();
        if (!needReconnect) {
            return isConnected;
        }
        if (!isConnected) {
            // The value returned is still the one measured before connect, so a call that triggers
            // a reconnect returns false.
            connect();
        }

        return isConnected;
    }

    @Override
    public void onOpen() {
        LogUtils.d(TAG, "Connected! success");
        // The heartbeat restart and the listener notification happen in notifyOpened.
        notifyOpened();

    }

    @Override
    public void onTextMessage(String payload) {
        LogUtils.d("verking", String.format("ws#recv--->> %s", payload));
        // The raw payload goes to each listener in the snapshot, in registration order, without
        // parsing.
        for (WebSocketListener listener : listeners) {
            if (listener != null) {
                LogUtils.d("verking", "onRecvChild ---> " + listener.getClass());
                listener.onRecv(payload);
            }
        }
    }

    @Override
    public void onClose(int code, String reason) {
        LogUtils.d(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));
        // The heartbeat is stopped in notifyClosed, but the connection reference is kept, so
        // isConnected then relies on connection.isConnected().
        notifyClosed(code, reason);
    }

    public boolean sendMessage(Map<String, Object> param) {
        boolean ret = false;
        // A null map becomes empty, so cmd is null. That is not a login-free command, so it fails
        // while the client is not logged in.
        if (param == null)
            param = new HashMap<String, Object>();

        String cmd = (String) param.get("cmd");
        if (connection != null && connection.isConnected()) {
            // For example, {"cmd":"login"} is sent before login, while any other cmd produces
            // onSendFaild with "client not login" and a false return.
            if (!isLogined() && !loginFreeCommands.contains(cmd)) {
                for (WebSocketListener listener : listeners) {
                    if (listener != null) {
                        listener.onSendFaild(cmd, "client not login");
                    }
                }
            } else {
                String message = gson.toJson(param);
                LogUtils.e(TAG, String.format("ws#sendMessage --->>%s", message));
                connection.sendTextMessage(gson.toJson(param));

                // A true result means only that the text was handed to the connection, not that it
                // was delivered.
                ret = true;
            }
        }
        // 未连接时通知发送失败
        else {
            // While the client is not connected, every listener is told the send failed, and the
            // method returns false.
            for (WebSocketListener listener : listeners) {
                if (listener != null) {
                    listener.onSendFaild(cmd, "disconnecton");
                }
            }
        }

        return ret;
    }

    public String getSessionId() {
        // A null set through setSessionId is turned into "" on read.
        if (sessionId == null) {
            sessionId = "";
        }
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 添加消息接收监听
     *
     * @param listener
     */
    public void addOnMessageListener(WebSocketListener listener) {
        // Duplicates are rejected by equals, so adding the same listener twice registers it once.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    /**
     * 移除消息接收监听
     *
     * @param listener
     */
    public void removeOnRecvMessageListener(WebSocketListener listener) {
        listeners.remove(listener);
    }

    public boolean isLogined() {
        return logined;
    }

    public synchronized void setLogined(boolean mLogined) {
        this.logined = mLogined;
    }

    private void notifyOpened() {
        try {
            // Any earlier heartbeat is stopped first, so only one thread sends heartbeats after
            // each open.
            if (heartbeat != null) {
                heartbeat.interrupt();
            }
            heartbeat = new HeartbeatThread();
            heartbeat.start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Listeners hear onOpen only after the new heartbeat has started.
        for (WebSocketListener listener : listeners) {
            if (listener != null) {
                listener.onOpen();
            }
        }
    }

    private void notifyClosed(int code, String reason) {
        try {
            if (heartbeat != null) {
                // Clearing the field means a later notifyOpened starts a fresh thread without
                // stopping one that is already stopped.
                heartbeat.interrupt();
                heartbeat = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (WebSocketListener listener : listeners) {
            if (listener != null) {
                listener.onClose(code, reason);
            }
        }
    }

    /**
     * Sends a heartbeat while the connection is up, then waits about two minutes in short sleeps
     * so that a stop request takes effect quickly.
     */
    private class HeartbeatThread extends Thread {
        private boolean stopped = false;
        /**
         * The sleep step in milliseconds; it bounds how long a stop request waits to be noticed.
         */
        private final long interval = 200;

        @Override
        public void interrupt() {
            stopped = true;
            try {
                super.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void start() {
            // The flag is cleared before the thread starts, so the run loop begins in the active
            // state.
            stopped = false;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            long currTime = 0;
            while (!stopped) {
                // While disconnected, the thread checks once a second and sends nothing.
                if (!WebSocketManager.this.isConnected()) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }

                // send heartbeat packet;
                DoorCommands.hearBeat();

                try {
                    // Each wait starts again from zero after a heartbeat.
                    currTime = 0;// reset currTime 0

                    // 120000 / 200 = 600 sleeps of 200 ms, so heartbeats go out about every two
                    // minutes, and stopped is rechecked every 200 ms.
                    while (!stopped && currTime < 120000) {
                        Thread.sleep(interval);
                        currTime += interval;
                    }
                } catch (InterruptedException e) {
                    // interrupt() wakes the sleep here. Because it has already set stopped, the
                    // outer loop then exits.
                    e.printStackTrace();
                }
            }
        }
    }
}
