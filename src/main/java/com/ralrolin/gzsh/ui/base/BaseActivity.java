/*
 * Base for plain activities. It sets up a title-less window locked to portrait, registers each
 * instance in ActivityStack and leaves the layout to the abstract initViews. It reports lifecycle
 * to CrabSDK and MobclickAgent, and lets subclasses pick what the back key does through backMode.
 * When keyguardLockEnabled is set, it keeps the keyguard off between onStart and onStop.
 * executeCmd runs Command objects with the application context and, by default, wraps the caller's
 * callback so a shared LoadingHelper blocks the screen from onBefore to onAfter.
 */
package com.ralrolin.gzsh.ui.base;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.baidu.crabsdk.CrabSDK;
import com.ralrolin.biz.CmdException;
import com.ralrolin.biz.command.Command;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.commonView.LoadingHelper;
import com.ralrolin.gzsh.util.UmengUtil;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/***
 * description : 项目所有Activity基类
 */
public abstract class BaseActivity extends Activity {
    /**
     * Set to this in onCreate and cleared in onDestroy, so code holding the field sees null once
     * the activity is destroyed.
     */
    protected Activity activity;
    /**
     * 通用进度框管理器
     */
    private LoadingHelper commonDialogManager = null;


    /**
     * 默认返回键逻辑
     */
    protected final int BACK_DEFAULT = 0;
    /**
     * 再按一次返键退出应用
     */
    protected final int BACK_EXIT_CONFIRM = 1;
    /**
     * 忽略返回事件
     */
    protected final int BACK_IGNORE = 2;
    /**
     * 按返回键之后，程序进入后台运行，不finish
     */
    protected final int BACK_MINIMIZE = 3;

    /**
     * 返回键行为
     */
    protected int backMode = BACK_DEFAULT;

    /**
     * Only the back key is handled here. backMode picks the behavior, returning true consumes the
     * event, and an unknown mode falls through to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (backMode) {
                case BACK_DEFAULT:
                    return super.onKeyDown(keyCode, event);
                case BACK_EXIT_CONFIRM:
                    // Auto-repeat events from a held key are ignored but still consumed, so
                    // holding back never counts as a second press.
                    if (event.getRepeatCount() == 0) {
                        // Two presses within 2000 ms exit. A press at 10000 ms toasts and stores
                        // 10000; a press at 11500 ms gives 1500, not over 2000, so finish runs.
                        // Because lastBackPressTime starts at 0, the first press always toasts.
                        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                            showMessage(R.string.tip_back_exit);
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            finish();
                        }
                    }
                    return true;
                case BACK_MINIMIZE:
                    // With false, the task moves back only when this activity is the root of its
                    // task; the key is consumed either way.
                    moveTaskToBack(false);
                    return true;
                case BACK_IGNORE:
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any content view is set, which is why it precedes initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes the window's default background, so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        if (isPortraitOnly(savedInstanceState)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;
        // Paired with ActivityStack.remove in onDestroy.
        ActivityStack.add(this);
        prepareExtras(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * 让子类初始化布局以及UI控件
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * Hook for subclasses; returning true, the default, locks the activity to portrait.
     */
    protected boolean isPortraitOnly(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrabSDK.onResume(this);
        MobclickAgent.onResume(this);
        // Calls the static hook on BaseFragmentActivity, so both base classes run the same resume
        // check.
        BaseFragmentActivity.onResumServiceCheck(this);
    }

    @Override
    protected void onPause() {
        // CrabSDK is told before super.onPause, MobclickAgent after it.
        CrabSDK.onPause(this);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onUmEvent(String id) {
        UmengUtil.onUmEvent(this, id);
    }

    /**
     * Returns silently on a null context or a null or empty id; otherwise logs the id with the
     * map's "name" entry and sends the event with the map.
     */
    public static void onUmEvent(Context context, String id, Map<String, String> map) {
        if (context == null || id == null || "".equals(id)) return;
        LogUtils.d("TAG_UMENT_EVENT", id + ":" + map.get("name"));
        MobclickAgent.onEvent(context, id, map);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Removed from the stack before super.onDestroy, then handed to the leak watcher, and only
        // then is the self reference cleared.
        ActivityStack.remove(this);
        super.onDestroy();
        MyApplication.memoryLeakWatch(this);
        activity = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void prepareExtras(Bundle savedInstanceState) {
    }

    public <T> void executeCmd(Command cmdRequest, ResponseCallback<T> resultCallback) {
        executeCmd(cmdRequest, resultCallback, true);
    }

    /**
     * CmdException messages are shown as a toast and any other exception is only logged, so
     * neither reaches the caller.
     */
    public <T> void executeCmd(Command cmdRequest, final ResponseCallback<T> resultCallback, boolean showDialog) {
        try {
            if (showDialog){
                // Wrapper that locks the loading dialog before forwarding onBefore and unlocks it
                // before forwarding onAfter; onError and onResponse pass straight through.
                ResponseCallback newResultCallback = new ResponseCallback<T>() {


                    @Override
                    public void onBefore(Request request) {
                        getCommonDialogManager().lockLoadData_Block(getString(R.string.data_loading));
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
                        getCommonDialogManager().unLockLoadData_Block();
                        resultCallback.onAfter(request);
                    }
                };
                // The tag is copied so the command sees the caller's tag on the wrapper.
                newResultCallback.tag = resultCallback.tag;
                cmdRequest.execute(MyApplication.getInstance(), newResultCallback);
            }
            else {
                cmdRequest.execute(MyApplication.getInstance(), resultCallback);
            }
        } catch (CmdException ce) {
            showMessage(ce.getMessage());
        } catch (Exception e) {
            LogUtils.e("BaseActivity", e.getMessage());
        }
    }


    /**
     * Unchecked cast to the type the caller assigns to; a mismatch throws ClassCastException at
     * the call site.
     */
    public <T extends View> T findView(int resId) {
        return (T) (findViewById(resId));
    }

    public void showMessage(int resId, Object... args) {
        ToastUtil.show(MyApplication.getInstance(), MyApplication.getInstance().getString(resId, args));
    }

    public void showMessage(CharSequence text) {
        ToastUtil.show(MyApplication.getInstance(), text);
    }

    /**
     * Created on first use and then reused, so every executeCmd in this activity shares one
     * dialog.
     */
    public LoadingHelper getCommonDialogManager() {
        if (commonDialogManager == null) {
            commonDialogManager = new LoadingHelper(this);
        }
        return commonDialogManager;
    }

    protected KeyguardManager keyguardManager;
    protected KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Set by subclasses to make onStart and onStop disable and re-enable the keyguard.
     */
    protected boolean keyguardLockEnabled;
    /**
     * True while the keyguard is active; the two deal methods flip it so each acts once per state.
     */
    protected boolean keyguardEnabled = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (keyguardLockEnabled) dealKeyguard_disable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (keyguardLockEnabled) dealKeyguard_reenable();
    }

    /**
     * Acts only on API levels below 5 or above 7 and only while disabled; it needs keyguardLock
     * from dealKeyguard_disable, which the onStart-then-onStop order provides.
     */
    void dealKeyguard_reenable() {
        if ((Integer.parseInt(Build.VERSION.SDK) < 5 || Integer.parseInt(Build.VERSION.SDK) > 7)
                && !keyguardEnabled) {
            try {
                // On API levels below 5 it waits one second before re-enabling.
                if (Integer.parseInt(Build.VERSION.SDK) < 5) Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            keyguardLock.reenableKeyguard();
            keyguardEnabled = true;
        }
    }

    /**
     * Obtains the KeyguardManager and lock on first use and marks the keyguard enabled, so the
     * first call goes on to disable it.
     */
    void dealKeyguard_disable() {
        if (Integer.parseInt(Build.VERSION.SDK) < 5 || Integer.parseInt(Build.VERSION.SDK) > 7) {
            if (keyguardManager == null) {
                keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = keyguardManager.newKeyguardLock("Sipdroid");
                keyguardEnabled = true;
            }
            if (keyguardEnabled) {
                keyguardLock.disableKeyguard();
                keyguardEnabled = false;
            }
        }
    }

}
