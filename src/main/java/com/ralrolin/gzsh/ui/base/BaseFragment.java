/*
 * Base fragment that runs Command objects with an optional blocking loading dialog, shows toasts
 * and turns hide/show and pause/resume into onHide and onShow calls. The visible flag mirrors the
 * hidden state, so those hooks fire only for a fragment that is shown.
 */
package com.ralrolin.gzsh.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ralrolin.biz.CmdException;
import com.ralrolin.biz.command.Command;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.ui.commonView.LoadingHelper;
import com.ralrolin.gzsh.util.UmengUtil;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/***
 * description : 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 通用进度框管理器
     */
    protected LoadingHelper commonDialogManager = null;
    /**
     * Mirrors !hidden and starts true, since a newly added fragment is shown.
     */
    protected boolean visible = true;

    public <T> void executeCmd(Command cmdRequest, ResponseCallback<T> resultCallback) {
        executeCmd(cmdRequest, resultCallback, true);
    }

    /**
     * Same wrapping as the activity bases, except the wrapper first calls the base onBefore and
     * onAfter and uses a fixed message. CmdException is toasted and any other exception is logged;
     * neither is thrown on.
     */
    public <T> void executeCmd(Command cmdRequest, final ResponseCallback<T> resultCallback, boolean showDialog) {
        try {
            if (showDialog) {
                ResponseCallback newResultCallback = new ResponseCallback<T>() {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        getCommonDialogManager().lockLoadData_Block("提示 处理中....");
                        resultCallback.onBefore(request);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        resultCallback.onError(request, e);
                    }

                    @Override
                    public void onResponse(T response) {
                        resultCallback.onResponse(response);
                    }

                    @Override
                    public void onAfter(Request request) {
                        super.onAfter(request);
                        getCommonDialogManager().unLockLoadData_Block();
                        resultCallback.onAfter(request);
                    }
                };
                // Keeps the caller's tag on the wrapper.
                newResultCallback.tag = resultCallback.tag;
                cmdRequest.execute(MyApplication.getInstance(), newResultCallback);
            } else {
                cmdRequest.execute(MyApplication.getInstance(), resultCallback);
            }
        } catch (CmdException ce) {
            showMessage(ce.getMessage());
        } catch (Exception e) {
            LogUtils.e("BaseFragment", e.getMessage());
        }
    }

    public void showMessage(int resId, Object... args) {
        ToastUtil.show(MyApplication.getInstance(), MyApplication.getInstance().getString(resId, args));
    }

    public void showMessage(CharSequence text) {
        ToastUtil.show(MyApplication.getInstance(), text);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the state changes and the fragment is attached. With visible true, hidden
        // true matches, so visible becomes false and onHide runs; a repeated hidden true then does
        // nothing.
        if (visible == hidden && isAdded()) {
            visible = !hidden;
            if (visible) onShow();
            else onHide();
        }
    }

    @Override
    @Deprecated
    public void onPause() {
        super.onPause();
        // A hidden fragment gets no onHide on pause, because it already got one when it was
        // hidden.
        if (isFront()) onHide();
    }

    @Override
    @Deprecated
    public void onResume() {
        super.onResume();
        if (isFront()) onShow();
    }

    /**
     * Empty hooks for subclasses, called from onHiddenChanged, onPause and onResume.
     */
    public void onHide() {
    }

    public void onShow() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.memoryLeakWatch(this);
    }

    public boolean isFront() {
        return visible;
    }

    public LoadingHelper getCommonDialogManager() {
        if (commonDialogManager == null) {
            // Built with getActivity(), so the first call has to come while the fragment is
            // attached.
            commonDialogManager = new LoadingHelper(getActivity());
        }
        return commonDialogManager;
    }

    public void onUmEvent(String id) {
        UmengUtil.onUmEvent(getContext(), id);
    }

    /**
     * Returns silently on a null context or a null or empty id; otherwise logs and reports the
     * event with its map.
     */
    public static void onUmEvent(Context context, String id, Map<String, String> map) {
        if (context == null || id == null || "".equals(id)) return;
        LogUtils.d("TAG_UMENT_EVENT", id + ":" + map.get("name"));
        MobclickAgent.onEvent(context, id, map);
    }
}
