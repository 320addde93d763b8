package com.ralrolin.gzsh.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

/**
 * Each method builds a notification and posts it at once, with high priority and auto-cancel.
 */
public class NotificationUtil {

	/**
	 * 发广播的状态栏提示， 需要Receiver来接收并处理
	 * 
	 * @param ctx
	 *            Context
	 * @param icon
	 *            状态栏提示小图标
	 * @param titleRes
	 *            状态栏提示内容标题的资源id
	 * @param textRes
	 *            状态栏提示内容的资源id
	 * @param notifIntent
	 *            Intent 点击状态栏后发出的broadcast
	 */
	public static void makeBroadcastNotification(Context ctx,int icon,
			int titleRes,int textRes, Intent notifIntent) {
		// Instance Notification Manager
		 NotificationManager nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The request code is the notification's time, so intents that compare equal get a
		// PendingIntent each and every notification keeps its own extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, (int) System.currentTimeMillis(), notifIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);		
		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(ctx);
		mBuilder.setContentTitle(ctx.getResources()
				.getString(titleRes)).setContentText(ctx.getString(textRes))
				.setContentIntent(pIntent)
				.setPriority(
						NotificationCompat.PRIORITY_HIGH).setWhen(System
						.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setAutoCancel(true)
				.setSmallIcon(icon);
		// The id is the current time cut to int, so notifications stack instead of replacing each
		// other. Two calls in the same millisecond share an id and the later one replaces the
		// first.
		nManager.notify((int) System.currentTimeMillis(), mBuilder.build());
	}

	/**
	 * 发activity的状态栏提示，点击后启动Intent指定的activity
	 * 
	 * @param ctx
	 *            Context
	 * @param icon
	 *            状态栏提示小图标
	 * @param contentTitleStr
	 *            String 状态栏提示内容标题，同时用作Ticker
	 * @param contentTextStr
	 *            String 状态栏提示内容
	 * @param notifIntent
	 *            Intent 点击状态栏后启动的activity
	 * @param ifSoundVibarate
	 *            是否启用提示声音和震动
	 */
	public static void makeActivityNotification(Context ctx,int icon, String contentTitleStr,
			String contentTextStr, Intent notifIntent, boolean ifSoundVibarate) {
		// Instance Notification Manager
		NotificationManager nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
		// The same PendingIntent rule applies: the request code is the notification's time.
		PendingIntent pIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), notifIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentTitle(contentTitleStr).setContentText(contentTextStr)
				.setContentIntent(pIntent).setTicker(contentTitleStr).setPriority(
				NotificationCompat.PRIORITY_HIGH).setWhen(System
				.currentTimeMillis()).setOngoing(false).setDefaults(ifSoundVibarate ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : 0)
				.setAutoCancel(true).setSmallIcon(icon);
		Notification notif= mBuilder.build();
		// Plain assignment replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		if (ifSoundVibarate) {
			notif.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}
		nManager.notify((int) System.currentTimeMillis(), notif);
	}

	/**
	 * 发activity的状态栏提示，点击后启动Intent指定的activity
	 * 
	 * @param ctx
	 *            Context
	 * @param icon
	 *            状态栏提示小图标
	 * @param titleRes
	 *            状态栏提示内容标题的资源id
	 * @param textRes
	 *            状态栏提示内容的资源id
	 * @param notifIntent
	 *            Intent 点击状态栏后启动的activity
	 * @param soundUri
	 *            铃声音乐Uri
	 */
	public static void makeActivityNotification(Context ctx,int icon, int titleRes,
			int textRes, Intent notifIntent, Uri soundUri) {
		// Instance Notification Manager
		NotificationManager nManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), notifIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
		// titleRes and textRes must be valid string resource ids, or the lookup throws.
		mBuilder.setContentTitle(ctx.getResources().getString(
				titleRes)).setContentText(
						ctx.getString(textRes)).setPriority(
						NotificationCompat.PRIORITY_HIGH).setContentIntent(pIntent)
				.setWhen(System
						.currentTimeMillis()).setSound(soundUri).setAutoCancel(true)
				.setSmallIcon(icon);
		Notification notif= mBuilder.build();
		// As above, this overwrites any builder-set flags.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		if (soundUri != null) {
			notif.sound = soundUri;
		}
		nManager.notify((int) System.currentTimeMillis(), notif);
	}

}
