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
        // The view is not cancelable by default.
        LoadingView view = new LoadingView(context, message, false);
        return view;
    }

    public static LoadingView getLoadingViewWithMessage(Context context, String message,
            boolean isCancelable) {
        LoadingView view = new LoadingView(context, message, isCancelable);
        return view;
    }

    /**
     * message is a string resource id, resolved through context before the view is built.
     */
    public static LoadingView getLoadingViewWithMessage(Context context, int message) {
        String mes = context.getString(message);
        LoadingView view = new LoadingView(context, mes, false);
        return view;
    }

    public static LoadingView getLoadingViewWithMessage(Context context, int message,
            boolean isCancelable) {
        String mes = context.getString(message);
        LoadingView view = new LoadingView(context, mes, isCancelable);
        return view;
    }
}
