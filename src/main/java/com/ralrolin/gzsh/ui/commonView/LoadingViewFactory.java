/*
 * Static helpers that build a LoadingView from a context and a message, given either as text or as
 * a string resource id; the cancelable flag is false when it is left out.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.content.Context;

/**
 * LoadingView工厂。
 */
public class LoadingViewFactory {
    /**
     * 获得带消息的LoadingView
     */
    public static LoadingView getLoadingViewWithMessage(Context context, String message) {
        return new LoadingView(context, message, false);
    }

    public static LoadingView getLoadingViewWithMessage(Context context, String message,
            boolean isCancelable) {
        return new LoadingView(context, message, isCancelable);
    }

    /**
     * The int overloads resolve the resource id through context.getString before building the
     * view.
     */
    public static LoadingView getLoadingViewWithMessage(Context context, int message) {
        return new LoadingView(context, context.getString(message), false);
    }

    public static LoadingView getLoadingViewWithMessage(Context context, int message,
            boolean isCancelable) {
        return new LoadingView(context, context.getString(message), isCancelable);
    }
}
