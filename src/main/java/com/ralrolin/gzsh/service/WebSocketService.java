/*
 * Keeps the app's WebSocket connection up and logged in, and turns incoming call messages into the
 * incoming-call screen. Each start clears the connecting flag and calls connect; if no URL is
 * known, connect first asks the server for one, and otherwise it starts ReconnectThread, which
 * retries with growing delays while the user is logged in. onOpen then sends a login, and a
 * login_reply message sets the manager's logged-in state. Two AtomicBooleans stop duplicate work:
 * connecting stops overlapping connect starts, and loginPending blocks a second login until a
 * reply, a close or a disconnect send failure. The service also registers a network broadcast
 * receiver and a phone data listener, subscribes to EventBus for push client ids and network
 * changes, and attaches KeepAliveHelper for its lifetime.
 */
package com.ralrolin.gzsh.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrolin.biz.api.ClientApi;
import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.AccountStateDao;
import com.ralrolin.biz.model.account.MobileInfoResultData;
import com.ralrolin.biz.model.account.WebSocketUrlResultData;
import com.ralrolin.biz.model.websocket.ask.CallAsk;
import com.ralrolin.biz.model.websocket.result.BaseReply;
import com.ralrolin.biz.websocket.WebSocketListener;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.broadcast.NetworkChangeReceiver;
import com.ralrolin.gzsh.broadcast.PhoneStateChangeListener;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.eventbus.GeTuiClientIdEvent;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.AudioActivity;
import com.ralrolin.gzsh.ui.activity.InCallWaitActivity;
import com.ralrolin.gzsh.ui.activity.VideoActivity;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

/**
 * WebSocketService
 * <p/>
 */
public class WebSocketService extends BaseService implements WebSocketListener {
    private ReconnectThread reconnectThread;

    private String clientId;
    private TelephonyManager telephonyManager;
    private BroadcastReceiver connectivityReceiver;
    private PhoneStateListener phoneStateListener;
    /**
     * Set when connect claims the right to start an attempt; cleared on connection, on open, on
     * disconnect, or once retry delays reach 60 seconds.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * True from the moment a login is sent until its reply, a close or a disconnect send failure.
     */
    private AtomicBoolean loginPending = new AtomicBoolean(false);
    private Gson gson = new Gson();
    /**
     * Static flag that is true between onCreate and onDestroy, readable by other code.
     */
    public static boolean isStart = false;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KeepAliveHelper.attach(WebSocketService.this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        connectivityReceiver = new NetworkChangeReceiver(this);
        phoneStateListener = new PhoneStateChangeListener(this);

        WebSocketManager.getInstance().addOnMessageListener(this);
        EventBus.getDefault().register(this);
        isStart = true;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startConnection();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @Description 启动连接
     */
    private void startConnection() {
        LogUtils.d("WebSocketService", "start()...");
        // Clearing the flag first lets connect's compareAndSet succeed, so every start command
        // begins a fresh attempt or URL request.
        connecting.set(false);
        connect();
        registerConnectivityReceiver();
    }

    @Override
    public void onDestroy() {
        isStart = false;

        EventBus.getDefault().unregister(this);
        connecting.set(false);
        stopConnection();

        KeepAliveHelper.detach();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 开启重连线程
     */
    public void connect() {
        LogUtils.d("WebSocketService", "connect()...");
        // Goes ahead when no thread object exists, without touching the flag, or when it can
        // switch connecting from false to true; for example, with a thread present and the flag
        // already true the call does nothing.
        if (reconnectThread == null || connecting.compareAndSet(false, true)) {
            if (TextUtils.isEmpty(ApiConfig.webSocketUrl)) {
                //这里请求从服务器端获取最新的WebSocketUrl
                requestWebSocketUrl();
            } else {
                startReconnectThread();
            }
        }
    }

    /**
     * 启动重连线程
     */
    private void startReconnectThread() {
        // interrupt sets the old thread's cancelled flag, so its loops end; the old thread is not
        // waited for.
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        reconnectThread = new ReconnectThread();
        reconnectThread.start();
    }

    /**
     * @Description 关闭重连
     */
    private void stopConnection() {
        LogUtils.d("WebSocketService", "stop()...");
        // Removes this service from the manager's listeners before the socket closes, so no
        // callbacks arrive during teardown.
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        unregisterConnectivityReceiver();
        disconnect();
    }

    /**
     * 关闭重连线程
     */
    public void disconnect() {
        LogUtils.d("WebSocketService", "disconnect()...");

        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        WebSocketManager.getInstance().disconnect();
        connecting.set(false);
    }


    /**
     * 管理组件请求的webSocket_Url
     */
    private void requestWebSocketUrl() {
         String network_operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
         String network_type = ActivityUtils.getNetworkType(getBaseContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("network_type", network_type);
        params.put("network_operator", network_operator);
        params.put("manufacturer", ActivityUtils.getManufacturer());
        params.put("os_version", Build.VERSION.SDK_INT + "");
        params.put("os", "Android");
        params.put("token", SessionManager.getInstance().getCurrentUser().getToken());
        params.put("app_version", "2.9.3");
        params.put("model", Build.MODEL);
        params.put("IMEI", ActivityUtils.getIMEI(getBaseContext()));
        executeCmd(ClientApi.getWebSocketUrl(params), new ResponseCallback<WebSocketUrlResultData>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a failed request a random URL from the session is used, so a reconnect thread
                // still starts.
                ApiConfig.webSocketUrl = SessionManager.getInstance().getRandomUrl();
                startReconnectThread();
            }

            @Override
            public void onResponse(WebSocketUrlResultData webSocketUrlResultData) {
                if (webSocketUrlResultData.getCode() == 0) {
                    ApiConfig.webSocketUrl = webSocketUrlResultData.getUrl();
                } else {
                    // A nonzero code falls back to the same random URL as an error does.
                    ApiConfig.webSocketUrl = SessionManager.getInstance().getRandomUrl();
                }
                startReconnectThread();
            }
        });

    }

    /**
     * 重连
     */
    public class ReconnectThread extends Thread {
        private int reconnectCount = 0;
        private boolean cancelled = false;

        @Override
        public void run() {
            super.run();
            // Ends when the thread is cancelled or the user is no longer logged in.
            while (!cancelled && SessionManager.getInstance().isUserLogin()) {
                // Once a connection exists, the thread clears connecting and ends, which lets
                // connect start a new thread later.
                if (WebSocketManager.getInstance().isConnected()) {
                    connecting.set(false);
                    //退出while循环
                    break;
                }

                WebSocketManager.getInstance().connect();

                if (!WebSocketManager.getInstance().isConnected()) {
                    LogUtils.d("WebSocketService", "Trying to reconnect in " + getReconnectDelay() + " seconds");
                    //重连间隔达到一分钟后允许重新发起连接
                    if (getReconnectDelay() >= 60) {
                        connecting.set(false);
                    }
                    long time = getReconnectDelay() * 1000L;
                    long spanTime = 200;
                    long totalTime = 0;
                    // Sleeps in 200 ms slices and checks cancelled each time, so interrupt ends a
                    // wait of up to 600 seconds within about one slice; an InterruptedException
                    // only counts the slice as done.
                    while (!cancelled && totalTime < time) {
                        try {
                            Thread.sleep(spanTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        totalTime += spanTime;
                    }
                    reconnectCount++;
                }
            }
        }

        @Override
        public synchronized void start() {
            this.reconnectCount = 0;
            this.cancelled = false;
            super.start();
        }

        @Override
        public void interrupt() {
            // cancelled is set before the interrupt, so when the sleep wakes, both loops see it
            // and stop.
            cancelled = true;
            try {
                super.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private int getReconnectDelay() {
            // reconnectCount 0–7 gives 10 s, 8–13 gives 60 s, 14–20 gives 300 s, and above 20
            // gives 600 s; the count grows after each wait, so the first failure waits 10 s and
            // the ninth waits 60 s.
            if (reconnectCount > 20) {
                return 600;
            } else if (reconnectCount > 13) {
                return 300;
            } else if (reconnectCount > 7) {
                return 60;
            } else {
                return 10;
            }
        }
    }

    /**
     * 注册网络连接变化监听器
     */
    private void registerConnectivityReceiver() {
        LogUtils.d("WebSocketService", "registerConnectivityReceiver()...");
        // The data-connection listener and the connectivity broadcast are registered together here
        // and removed together in unregisterConnectivityReceiver.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * 注销网络连接监听器
     */
    private void unregisterConnectivityReceiver() {
        LogUtils.d("WebSocketService", "unregisterConnectivityReceiver()...");
        // LISTEN_NONE stops the data-connection callbacks started in registerConnectivityReceiver.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example on a second stop; that exception is caught here.
        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRecv(final String message) {
        LogUtils.e("WebSocketService", "message = " + message);
        BaseReply baseReply = gson.fromJson(message, BaseReply.class);
        if (baseReply != null && baseReply.getCmd() != null) {
            // A "client not login" error on any reply goes through connect instead of the reply's
            // own command handling.
            if (!TextUtils.isEmpty(baseReply.getError_description())
                    && baseReply.getError_description().contains("client not login")) {
                connect();
            } else {

                String cmd = baseReply.getCmd();
                if (cmd.equals("H")) {
                    LogUtils.i("WebSocketService", "心跳包");
                } else if (cmd.equals("login_reply")) {
                    //登录结束, 不管成功还是失败
                    loginPending.set(false);
                    //设置为登录状态

                    WebSocketManager.getInstance().setLogined(baseReply.is_success());
                    // A duplicated-login error still leaves the manager marked as logged in,
                    // whatever is_success reported.
                    if (!TextUtils.isEmpty(baseReply.getError_description())
                            && baseReply.getError_description().contains("duplicated login")) {
                        WebSocketManager.getInstance().setLogined(true);
                    }
                    // Posted after every login reply, successful or not, so subscribers must check
                    // the manager's state themselves.
                    EventBus.getDefault().post(new BaseEvent("event_bus_tag_websocket_login_succ"));
                    LogUtils.i("WebSocketService", "登录回调");
                } else if (cmd.equals("call")) {
                    //收到呼叫请求后
                    LogUtils.w("verking","1、收到webscoket call 请求 {@link com.ralrolin.gzsh.service.WebSocketService # onRecv()}");
                    // Calls are dropped when the current user's stored account state has
                    // getDistrubFlag() equal to 1.
                    if(AccountStateDao.getDBAccountState(SessionManager.getInstance().getCurrentUser().getPhone()).getDistrubFlag() ==1){
                        return;
                    }
                    CallAsk callAsk = gson.fromJson(message, CallAsk.class);
                    if (callAsk != null) {
                        // Ignored when ActivityStack.isFirst reports one of the three call
                        // activities, so a second call screen is not stacked.
                        if (ActivityStack.isFirst(InCallWaitActivity.class) || ActivityStack.isFirst(AudioActivity.class) || ActivityStack.isFirst(VideoActivity.class)) {
                            return;
                        }
                        //之前有没会话 或者 会话id一致
                        if (WebSocketManager.getInstance().getSessionId().equals("")||WebSocketManager.getInstance().getSessionId().equals(callAsk.getSession_id())) {
                            // An empty local session id, or one equal to the incoming id, accepts
                            // the call: local "" and incoming S1 stores S1 and opens the screen,
                            // while a later call with S2 and S1 kept is only logged.
                            WebSocketManager.getInstance().setSessionId(callAsk.getSession_id());
                            Intent intent = new Intent(this, InCallWaitActivity.class);
                            // NEW_TASK is required to start an activity from a service context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("community_id", callAsk.getCommunity_id()); //小区id
                            intent.putExtra("photo_url", callAsk.getPhoto_url()); //特征图
                            intent.putExtra("door_id", callAsk.getDoor_id()); //门禁id
                            intent.putExtra("room_no", callAsk.getRoom_no()); //房间号
                            intent.putExtra("unit_id", callAsk.getUnit_id());  //单元id
                            intent.putExtra("unit_name", callAsk.getUnit_name()); //单元名
                            intent.putExtra("community_name", callAsk.getCommunity_name()); //小区名
                            intent.putExtra("gate_id", callAsk.getGate_id());
                            intent.putExtra("room_id", callAsk.getRoom_id());  //房间id
                            intent.putExtra("building_id", callAsk.getBuilding_id()); //栋id
                            intent.putExtra("building_name", callAsk.getBuilding_name()); //栋名
                            startActivity(intent);
                        } else {
                            //否则会话id不一致
                            LogUtils.e("WebSocketService",String.format("ws#recv Cmd_Ask_Call>>%s","diff recv session:" + callAsk.getSession_id() + "  local session:" + WebSocketManager.getInstance().getSessionId()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSendFaild(String cmd, String reason) {
        LogUtils.w("verking","onSendFaild, cmd = "+cmd+" ,reason = " + reason);
        // A dropped connection clears loginPending first, so the login that onOpen sends after
        // reconnecting is not blocked.
        if (reason.equals("disconnecton")) {
            loginPending.set(false);

            connect();
        } else if (reason.contains("client not login")) {
            ToastUtil.show(getBaseContext(), "未完全初始化成功!请稍后再试!");
            // Sends the login again directly; login's own checks prevent a duplicate while one is
            // pending.
            login();
        }
    }

    @Override
    public void onOpen() {
        // A new socket is never taken as logged in, so the login below passes its first check.
        WebSocketManager.getInstance().setLogined(false);
        connecting.set(false);
        login();
    }

    /**
     * 登录
     */
    private void login() {
        //这里要先判断是否已经登录了, 如果登录了的话不能再次登录
        if (!WebSocketManager.getInstance().isLogined() && SessionManager.getInstance().getCurrentUser().getMobile_device_id() > 0 &&
                loginPending.compareAndSet(false, true)) {
            // Only one login is in flight: it needs the manager not logged in, a positive device
            // id, and a successful switch of loginPending from false to true.
            Long clientId = SessionManager.getInstance().getCurrentUser().getMobile_device_id();
            String token = SessionManager.getInstance().getCurrentUser().getToken();
            DoorCommands.login(clientId, token);
        }
    }

    /**
     * 注册移动设备信息
     */
    private void reportMobileInfo() {
        // Needs the push client id taken from GeTuiClientIdEvent; both callbacks ignore the
        // outcome.
        if (!TextUtils.isEmpty(clientId)) {
            executeCmd(ClientApi.regMobilesInfo(SessionManager.getInstance().getCurrentUser().getMobile_device_id() + "", Build.MODEL, clientId, "Android",
                    SessionManager.getInstance().getCurrentUser().getToken(), "2.9.3"),
                    new ResponseCallback<MobileInfoResultData>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(MobileInfoResultData response) {
                        }
                    });
        }
    }


    @Override
    public void onClose(int code, String reason) {
        loginPending.set(false);
        // connecting is reset here only when no ReconnectThread object exists; otherwise the flag
        // is left as the thread or connect set it.
        if (reconnectThread == null) {
            connecting.set(false);
        }
        WebSocketManager.getInstance().setLogined(false);
    }


    public void onEventMainThread(GeTuiClientIdEvent event) {
        // Reports device info only when the id differs from the last one, so repeated events with
        // the same id send nothing; the event's id must be non-null.
        if (event != null && !event.getClientId().equals(clientId)) {
            clientId = event.getClientId();
            LogUtils.e("clinetId", "clinetId = " + clientId);
            reportMobileInfo();
        }
    }

    public void onEventMainThread(BaseEvent baseEvent) {
        // Only the network-change key is handled; its key must be non-null and its payload a
        // Boolean, where false shows the network error toast.
        if (baseEvent != null && baseEvent.getKey().equals("event_bus_tag_network_change")) {
            //网络状态变化
            boolean isConnectNetwork = (Boolean) baseEvent.getObj();
            if (!isConnectNetwork) {
                ToastUtil.show(getBaseContext(), R.string.network_error);
            }
        }
    }

}
