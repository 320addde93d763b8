package com.ralrolin.gzsh.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Registered at run time for SMS_RECEIVED: hands the text of each received message to the
 * listener.
 */
public class SmsReceiver extends BroadcastReceiver {

    public interface OnReceivedMessageListener {
        void onReceived(String body);
    }

    private OnReceivedMessageListener listener;

    public void setOnReceivedMessageListener(OnReceivedMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = intent.getExtras() == null ? null : (Object[]) intent.getExtras().get("pdus");
        if (pdus == null || listener == null) {
            return;
        }
        // A long message arrives in several parts; their bodies are joined.
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        listener.onReceived(body.toString());
    }
}
