/*
 * Sends five log levels to android.util.Log, putting the calling class, method and line, read from
 * the current thread's stack, in front of each message. Verbose, debug and info follow the static
 * switch set by setLogStatus; warn and error always print. When printing, a null or empty tag or
 * message logs a fixed warning instead.
 */
package com.ralrolin.core.utils;

import android.util.Log;

/**日志工具:便于统一配置,全局生效;支持5种输出等级*/
public class LogUtils {

	/**
	 * Global for the process; changing it affects every later v, d and i call.
	 */
	private static boolean logEnabled = true;

	private enum LogLevel {
		V, D, I, W, E;
	}

	public static void v(String tag, String msg) {
		printLog(LogLevel.V, tag, msg, logEnabled);
	}

	public static void d(String tag, String msg) {
		printLog(LogLevel.D, tag, msg, logEnabled);
	}

	public static void i(String tag, String msg) {
		printLog(LogLevel.I, tag, msg, logEnabled);
	}
	
	public static void w(String tag, String msg) {
		printLog(LogLevel.W, tag, msg, true);
	}

	public static void e(String tag, String msg) {
		printLog(LogLevel.E, tag, msg, true);
	}

	private static void printLog(LogLevel level, String tag, String msg,
			boolean print) {
		if(!print){
			return;
		}
		try {
			if (isValidLog(tag, msg)) {
				// Index 4 skips the frames of the stack lookup itself, printLog and the public
				// level method to reach the code that called LogUtils, so printLog must be called
				// directly from those one-line level methods.
				StackTraceElement caller = Thread.currentThread()
						.getStackTrace()[4];
				printLogWithStack(level, tag, msg, caller);
			} else {
				Log.w("LogUtils", "log parameters is error!");
			}
		} catch (Exception ex) {
			// Any failure here, such as a stack shorter than expected, is reported under the
			// LogUtils tag instead of reaching the caller.
			Log.e("LogUtils", ex.getMessage());
		}
	}

	private static void printLogWithStack(LogLevel level, String tag,
			String msg, StackTraceElement caller) {
		switch (level) {
		case D:
			Log.d(tag, getLogInfo(caller) + msg);
			break;
		case E:
			Log.e(tag, getLogInfo(caller) + msg);
			break;
		case I:
			Log.i(tag, getLogInfo(caller) + msg);
			break;
		case V:
			Log.v(tag, getLogInfo(caller) + msg);
			break;
		case W:
			Log.w(tag, getLogInfo(caller) + msg);
			break;
		default:
			break;
		}
	}

	private static boolean isValidLog(String tag, String msg) {
		return isNonEmpty(tag) && isNonEmpty(msg);
	}

	private static boolean isNonEmpty(String str) {
		return (str != null) && (!str.isEmpty());
	}

	/**
	 * Builds a prefix such as [ class=a.b.C,method=run,line=42 ] with a trailing space, so the
	 * message follows directly.
	 */
	public static String getLogInfo(StackTraceElement caller) {
		StringBuilder logInfoStringBuilder = new StringBuilder();
		caller.getFileName();
		String callerClassName = caller.getClassName();
		String callerMethodName = caller.getMethodName();
		int callerLineNumber = caller.getLineNumber();
		logInfoStringBuilder.append("[ ");
		logInfoStringBuilder.append("class=").append(callerClassName)
				.append(",");
		logInfoStringBuilder.append("method=").append(callerMethodName)
				.append(",");
		logInfoStringBuilder.append("line=").append(callerLineNumber);
		logInfoStringBuilder.append(" ] ");
		return logInfoStringBuilder.toString();
	}
	
	public static void setLogStatus(boolean enabled){
		logEnabled = enabled;
	}
	
}
