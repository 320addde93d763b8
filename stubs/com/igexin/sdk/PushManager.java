// Stand-in for the GeTui push SDK's PushManager: no push service; keeps on/off state and a made-up client id.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
    /** Action of the broadcast the push service sends; the app's push receiver listens for it. */
    public static final String ACTION = "com.igexin.sdk.action.standin";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
    }

    /** Starts push and, as the push service does, hands the client id to the app's receiver. */
    public void initialize(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", getClientid(context));
        send(context, extras);
    }

    /** Delivers a pass-through message (action 10001) to the app as the push service would, while push is on. */
    public static void deliverPayload(Context context, byte[] payload) {
        if (!prefs(context).getBoolean("on", false)) return;
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putByteArray("payload", payload);
        send(context, extras);
    }

    private static void send(Context context, Bundle extras) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtras(extras));
    }

    /** The client id, made up on first use and kept. */
    public String getClientid(Context context) {
        SharedPreferences p = prefs(context);
        String cid = p.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    public boolean bindAlias(Context context, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    /**
     * Both arguments are ignored and whatever alias is stored is dropped; in the push SDK the
     * alias names the binding to undo, and isSelf limits it to this device.
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        prefs(context).edit().remove("alias").apply();
        return true;
    }

    /** Returns 0, the push SDK's success code. */
    public int setTag(Context context, Tag[] tags) {
        // The tags are neither checked nor kept.
        return 0;
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", false);
    }

    public void stopService(Context context) {
        turnOffPush(context);
    }

    public String getVersion(Context context) {
        return "standin";
    }

    /**
     * The silent period is not kept; deliverPayload delivers at any hour.
     */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        return true;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }
}
