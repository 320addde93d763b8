/*
 * AppCompat counterpart of the plain base activity. It inflates the layout from getLayoutId and
 * wires an optional toolbar whose navigation button finishes. It registers in ActivityStack and
 * reports lifecycle to MobclickAgent and CrabSDK. Back handling adds a mode in which two quick
 * presses move the task to the background. executeCmd wraps callbacks with a lazily created
 * LoadingHelper as the plain version does. onResumServiceCheck is a static hook that the plain
 * base also calls.
 */
package com.ralrolin.gzsh.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.crabsdk.CrabSDK;
import com.ralrolin.biz.CmdException;
import com.ralrolin.biz.command.Command;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.commonView.LoadingHelper;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public abstract class BaseFragmentActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy.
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
     * 再按一次返键退到后台
     */
    protected final int BACK_CONFIRM_MINIMIZE = 4;

    /**
     * 返回键行为
     */
    protected int backMode = BACK_DEFAULT;

    /**
     * Same modes as BaseActivity plus BACK_CONFIRM_MINIMIZE; returning true consumes the back
     * event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (backMode) {
                case BACK_DEFAULT:
                    return super.onKeyDown(keyCode, event);
                case BACK_EXIT_CONFIRM:
                    if (event.getRepeatCount() == 0) {
                        // Two presses within 2000 ms finish. Presses at 10000 and 11500 ms differ
                        // by 1500, so the second finishes; the first press always toasts because
                        // lastBackPressTime starts at 0.
                        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                            showMessage(R.string.tip_back_exit);
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            finish();
                        }
                    }
                    return true;
                case BACK_MINIMIZE:
                    moveTaskToBack(false);
                    return true;
                case BACK_IGNORE:
                    return true;
                case BACK_CONFIRM_MINIMIZE:
                    // Same two-press timing, but the second press moves the task back instead of
                    // finishing. It shares lastBackPressTime with the exit mode.
                    if (event.getRepeatCount() == 0) {
                        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                            showMessage(R.string.tip_back_exit);
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            moveTaskToBack(false);
                        }
                        return true;
                    }
                    // Unlike the exit mode, auto-repeat events from a held key are not consumed
                    // here and reach super.onKeyDown.
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime = 0;


    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPortraitOnly(savedInstanceState)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Content is set before initToolbar, which looks the toolbar up in this layout.
        setContentView(getLayoutId());
        activity = this;
        ActivityStack.add(this);
        prepareExtras(savedInstanceState);
        initToolbar();
    }

    /**
     * 子类实现 返回布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * Looks for R.id.id_toolbar in the layout. Without it, toolbar stays null and no support
     * action bar is set, so subclasses using toolbar must check for null.
     */
    private void initToolbar() {
        toolbar = findView(R.id.id_toolbar);
        if (toolbar == null)
            return;
        setSupportActionBar(toolbar);
        // Cleared after setSupportActionBar so the action bar shows no default title.
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hook for subclasses; returning true, the default, locks the activity to portrait.
     */
    protected boolean isPortraitOnly(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs after MobclickAgent.onResume and before CrabSDK.onResume.
        onResumServiceCheck(this);
        CrabSDK.onResume(this);
    }

    /**
     * Empty static hook shared by both activity bases; it receives the resuming activity.
     */
    public static void onResumServiceCheck(Activity activity) {
    }

    @Override
    protected void onPause() {
        CrabSDK.onPause(this);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onUmEvent(String id) {
        // Unlike BaseActivity, which goes through UmengUtil, this reports through the static
        // two-argument version below.
        onUmEvent(this, id);
    }

    /**
     * Returns silently on a null context or a null or empty id; otherwise logs and reports an
     * event without attributes.
     */
    public static void onUmEvent(Context context, String id) {
        if (context == null || id == null || "".equals(id)) return;
        LogUtils.d("TAG_UMENT_EVENT", id);
        MobclickAgent.onEvent(context, id);
    }

    public static void onUmEvent(Context context, String id, Map<String, String> map) {
        if (context == null || id == null || "".equals(id)) return;
        LogUtils.d("TAG_UMENT_EVENT", id + ":" + map.get("name"));
        MobclickAgent.onEvent(context, id, map);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Removed from the stack before super.onDestroy, then handed to the leak watcher, then the
        // self reference is cleared.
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
     * Runs the command with the application context. CmdException messages become a toast and any
     * other exception is logged, so neither reaches the caller.
     */
    public <T> void executeCmd(Command cmdRequest, final ResponseCallback<T> resultCallback, boolean showDialog) {
        try {
            if (showDialog) {
                // The wrapper locks the loading dialog before forwarding onBefore and unlocks it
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
            } else {

                cmdRequest.execute(MyApplication.getInstance(), resultCallback);
            }
        } catch (CmdException ce) {
            showMessage(ce.getMessage());
        } catch (Exception e) {
            LogUtils.e("BaseFragmentActivity", e.getMessage());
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
     * Created on first use and then shared by every executeCmd in this activity.
     */
    public LoadingHelper getCommonDialogManager() {
        if (commonDialogManager == null) {
            commonDialogManager = new LoadingHelper(this);
        }
        return commonDialogManager;
    }
}
