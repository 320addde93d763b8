/*
 * Shared error handling for response callbacks: a failure toasts a no-network or a generic error
 * message, chosen by current connectivity, and logs the exception message.
 */
package com.ralrolin.gzsh.ui.base;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

/**
 * BaseResultCallback
 */
public abstract class BaseResultCallback<T> extends ResponseCallback<T> {

    @Override
    public void onError(Request request, Exception e) {
        if (!NetworkUtils.isNetworkConnected(MyApplication.getInstance())) {
            ToastUtil.show(MyApplication.getInstance(), R.string.no_network_error);
        } else {
            ToastUtil.show(MyApplication.getInstance(), R.string.unknown_request_error);
        }
        // The URL is added only when a request is given, giving "Url = <url> , e = <message>".
        String msg = "e = " + e.getMessage();
        if (request != null) {
            msg = "Url = " + request.urlString() + " , " + msg;
        }
        LogUtils.e("BaseResultCallback", msg);
    }

}
