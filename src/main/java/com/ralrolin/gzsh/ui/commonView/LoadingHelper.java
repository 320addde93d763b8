/*
 * Counts nested loading requests for one activity and keeps one dialog reference of each of two
 * kinds: a blocking dialog, and a non-blocking one that the back key can close. Each lock call
 * raises its own counter and replaces the current dialog of that kind with a new one carrying the
 * given text. Each unlock lowers the counter and hides the dialog only when the counter reaches
 * zero, or at once when it is already zero or below. The two kinds keep separate counters and
 * dialogs, so lockLoadData_Block pairs with unLockLoadData_Block and lockLoadData_UNBlock pairs
 * with unlockLoadData_UNBlock.
 */
package com.ralrolin.gzsh.ui.commonView;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Loading 辅助者
 */
public class LoadingHelper {

    /**
     * Dialogs are built on this activity, and its finishing state is checked before every show and
     * hide.
     */
    private Activity activity;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    private LoadingView blockDialog;

    private LoadingView unblockDialog;

    /**
     * Counts outstanding non-blocking lock calls; the back-key listener also lowers it when it
     * closes the dialog.
     */
    private Integer unblockCount = 0;

    /**
     * Counts outstanding blocking lock calls; the dialog is hidden once unlocks bring it back to
     * zero.
     */
    private Integer blockCount = 0;

    /**
     * Replaces any dialog of the same kind with a new one showing text. It does nothing
     * while the activity is finishing, but the caller has already counted the lock.
     */
    private void showLoadingDialog(String text, boolean isBlock) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (isBlock) {
            if (blockDialog != null && !activity.isFinishing()) {
                blockDialog.dismiss();
                blockDialog = null;
            }
            // A new dialog is built on every call, even when the text is unchanged, so a second
            // lock while one is showing swaps the dialog instead of stacking a second one.
            blockDialog = LoadingViewFactory.getLoadingViewWithMessage(
                    activity, text, false);
            blockDialog.setCancelable(false);
            blockDialog.show();
        } else {
            if (unblockDialog != null && !activity.isFinishing()) {
                unblockDialog.dismiss();
                unblockDialog = null;
            }
            unblockDialog = LoadingViewFactory.getLoadingViewWithMessage(
                    activity, text, false);
            // The dialog is not cancelable, so the back key is handled only by the listener below,
            // which closes the dialog and lowers unblockCount to keep the count in step.
            unblockDialog.setCancelable(false);
            unblockDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Only the key-down half of a back press counts, so one press lowers
                            // the count once. The unblockDialog field keeps its reference, so the
                            // later hide at count zero calls stopAnimation and dismiss on this
                            // already dismissed dialog.
                            unblockCount--;
                            dialog.dismiss();
                        }
                        break;
                    }
                    // Returning false leaves the key event unconsumed.
                    return false;
                }
            });

            // Any exception from show is swallowed, and the counter stays raised even if no dialog
            // appears.
            try {
                if (unblockDialog != null)
                    unblockDialog.show();
            } catch (Exception e) {
            }
        }
    }

    private void hideLoadingDialog(boolean isBlock) {

        // While the activity is finishing, only the block dialog is touched: its animation stops
        // and its reference is dropped without a dismiss call. The unblock dialog is left as it
        // is, whatever isBlock says.
        if (activity != null && activity.isFinishing()) {
            if (blockDialog != null) {
                blockDialog.stopAnimation();
                blockDialog = null;
            }
            return;
        }

        if (isBlock) {
            if (blockDialog != null && !activity.isFinishing()) {
                blockDialog.stopAnimation();
                blockDialog.dismiss();
                blockDialog = null;
            }
        } else {
            if (unblockDialog != null && !activity.isFinishing()) {
                unblockDialog.stopAnimation();
                unblockDialog.dismiss();
                unblockDialog = null;
            }
        }
    }

    public void lockLoadData_Block(String text) {
        synchronized (blockCount) {

            // A negative count is reset first, so a lock always leaves at least 1; for example, -1
            // becomes 0 and then 1.
            if (blockCount < 0) {
                blockCount = 0;
            }
            blockCount++;
            showLoadingDialog(text, true);
        }
    }

    public void lockLoadData_UNBlock(String text) {
        synchronized (unblockCount) {

            if (unblockCount < 0) {
                unblockCount = 0;
            }
            unblockCount++;
            showLoadingDialog(text, false);
        }
    }

    public void unlockLoadData_UNBlock() {
        synchronized (unblockCount) {
            // Nested locks need matching unlocks. After two locks, the first unlock takes the
            // count from 2 to 1 and keeps the dialog; the second takes it to 0 and hides the
            // dialog.
            if (unblockCount > 0) {
                unblockCount--;
                if (unblockCount == 0)
                    hideLoadingDialog(false);
            } else {
                // The count is already zero or below, so the dialog is hidden anyway and the count
                // is not lowered further; an extra unlock still clears the dialog.
                hideLoadingDialog(false);
            }
        }
    }

    public synchronized void unLockLoadData_Block() {
        synchronized (blockCount) {
            // Same counting as the non-blocking unlock: the dialog is hidden only when the count
            // falls to zero, or at once if the count is already zero.
            if (blockCount > 0) {
                blockCount--;
                if (blockCount == 0) {
                    hideLoadingDialog(true);
                }
            } else {
                hideLoadingDialog(true);
            }
        }
    }

}
