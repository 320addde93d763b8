package com.ralrolin.gzsh.util;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.List;

/**
 * 个推推送
 */
public class PushUtil {
	/**
	 * 初始化个推服务
	 * @param context 上下文对象
	 */
	public static void initialize(Context context) {
		PushManager.getInstance().initialize(context);
	}

	/**
	 * 获取客户端id，即个推中的cid
	 * @param context 上下文对象
	 */
	public static String getClientId(Context context) {
		return PushManager.getInstance().getClientid(context);
	}

	/**
	 * 绑定别名
	 * @param context 上下文对象
	 * @param alias 别名
	 */
	public static boolean bindAlias(Context context,String alias){
		return  PushManager.getInstance().bindAlias(context, alias);
	}

	/**
	 * 解除别名
	 * @param context 上下文对象
	 * @param alias 别名
	 * @param asSelf 传给个推unBindAlias的isSelf参数
	 */
	public static boolean unBindAlias(Context context,String alias, boolean asSelf){
		return PushManager.getInstance().unBindAlias(context, alias, asSelf);
	}

	/**
	 * 设置标签
	 * @param context 上下文对象
	 * @param tagNames 标签
	 */
	public static int setTag(Context context,List<String> tagNames){
		// tagNames must not be null. An empty list sends an empty tag array, and tags keep list
		// order.
		Tag[] tags = new Tag[tagNames.size()];
		for(int i = 0;i < tagNames.size();i++){
			Tag t = new Tag();
			t.setName(tagNames.get(i));
			tags[i] = t;
		}
		// Returns the push SDK's result code unchanged.
		return PushManager.getInstance().setTag(context, tags);
	}

	/**
	 * 开启推送
	 * @param context 上下文对象
	 */
	public static void openPush(final Context context) {

		PushManager.getInstance().turnOnPush(context);

	}

	/**
	 * 关闭推送
	 * @param context 上下文对象
	 */
	public static void closePush(Context context) {
		PushManager.getInstance().turnOffPush(context);
	}

	/**
	 * 判断推送服务是否开启
	 * @param context 上下文对象
	 */
	public static boolean isServerRuning(Context context) {
		// Reports whether push is turned on, as set by turnOnPush/turnOffPush.
		return PushManager.getInstance().isPushTurnedOn(context);
	}

	/**
	 * 停止推送服务
	 * @param context 上下文对象
	 */
	public static void stopPush(Context context) {
		// Separate from closePush, which calls turnOffPush instead.
		PushManager.getInstance().stopService(context);
	}

	/**
	 * 获取个推sdk版本号
	 * @param context 上下文对象
	 */
	public static String getVersion(Context context) {
		return PushManager.getInstance().getVersion(context);
	}

	/**
	 * 设置静音时间
	 * @param context 上下文对象
	 * @param beginHour 静音开始时间
	 * @param duration 静音的时长
	 */
	public static boolean setSilentTime(Context context, int beginHour, int duration) {
		// beginHour and duration pass through unchanged; no range check is done here.
		return PushManager.getInstance().setSilentTime(context, beginHour, duration);
	}

	/**
	 * 发送onMessage接收后收到反馈信息
	 * @param context 上下文对象
	 * @param taskId 透传信息中含有的taskid
	 * @param messagId 透传信息含有的messageid
	 * @param actionId 自定义的反馈动作id
	 */
	public static boolean sendFeedbackMessage(Context context,String taskId, String messagId, int actionId) {
		return PushManager.getInstance().sendFeedbackMessage(context, taskId, messagId, actionId);
	}
}
