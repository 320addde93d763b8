package com.ralrolin.gzsh.util;

import android.content.Context;

import com.ralrolin.core.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计工具
 *
 */
public class UmengUtil {

	/**
	 * 事件统计
	 * @param context 上下文对象
	 * @param eventId 事件id
	 */
	public static void onUmEvent(Context context,String eventId) {
		// With a null context or a null or empty eventId, nothing is logged or sent.
		if (context != null && eventId != null && !"".equals(eventId)) {
			LogUtils.d("TAG_UMENT_EVENT", eventId);
			MobclickAgent.onEvent(context, eventId);
		}
	}
	
	/**
	 * 事件统计
	 * @param context 上下文对象
	 * @param eventId 事件id
	 * @param label eventId的子标签
	 */
	public static void onUmEvent(Context context,String eventId, String label) {
		if (context != null && eventId != null && !"".equals(eventId)) {
			// The label is joined to the event id only in the log line; a null label prints as
			// "null".
			LogUtils.d("TAG_UMENT_EVENT", eventId + label);
			MobclickAgent.onEvent(context, eventId, label);
		}
	}

}
