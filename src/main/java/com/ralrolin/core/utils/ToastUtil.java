/*
 * Shows messages through one shared Toast with a custom layout, created on first use and reused
 * afterwards, so a new message replaces the text of the one already showing. Every show overload
 * leads to the CharSequence version with duration, gravity and offset, which fetches the shared
 * toast, sets text, duration and position, then shows it. Layout bundles the preset combinations
 * of those three values.
 */
package com.ralrolin.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolin.core.R;

/**Toast工具类*/
public class ToastUtil {

    private static Toast toast;

    /**
     * TOP and BOTTOM entries sit 64 from the edge after conversion by DensityUtil.dip2px, CENTER
     * entries at 0; DEFAULT and LONG are aliases for the two centered entries.
     */
    public enum Layout {

        TOP(Toast.LENGTH_SHORT, Gravity.TOP, 64),
        CENTER(Toast.LENGTH_SHORT, Gravity.CENTER, 0),
        BOTTOM(Toast.LENGTH_SHORT, Gravity.BOTTOM, 64),
        TOP_LONG(Toast.LENGTH_LONG, Gravity.TOP, 64),
        CENTER_LONG(Toast.LENGTH_LONG, Gravity.CENTER, 0),
        BOTTOM_LONG(Toast.LENGTH_LONG, Gravity.BOTTOM, 64);

        public static final Layout DEFAULT = Layout.CENTER;
        public static final Layout LONG = Layout.CENTER_LONG;

        public final int duration;
        public final int gravity;
        public final int yOffset;

        private Layout(final int duration, final int gravity, final int yOffset) {
            this.duration = duration;
            this.gravity = gravity;
            this.yOffset = yOffset;
        }
    }

    /**
     * Filled once by createText; show depends on getToast running first so that textView is set
     * before it is used.
     */
    private static TextView textView;
    private static View view;

    /** show Toast */
    public static void show(final Context context, final Exception e,
                            int resIdForEmpty) {
        // A null, empty or whitespace-only exception message falls back to the string resource
        // resIdForEmpty.
        String showMessage = e.getMessage();
        if (showMessage == null || showMessage.trim().length() == 0) {
            show(context, resIdForEmpty);
        } else {
            show(context, showMessage, Layout.DEFAULT);
        }
    }

    public static void show(Context context, int resId) {
        show(context, resId, Layout.DEFAULT);
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, Layout.DEFAULT);
    }

    public static void show(Context context, int resId, Layout layout) {
        show(context, resId, layout.duration, layout.gravity, layout.yOffset);
    }

    public static void show(Context context, CharSequence message, Layout layout) {
        show(context, message, layout.duration, layout.gravity, layout.yOffset);
    }

    public static void show(Context context, int resId, int duration, int gravity, int yOffset) {

        // A null context shows nothing, since the resource string cannot be looked up.
        if (null != context) {
            show(context, context.getString(resId), duration, gravity, yOffset);
        }
    }

    public static void show(Context context, CharSequence message, int duration, int gravity, int yOffset) {

        // Null or empty messages are dropped; with a null context a toast appears only once the
        // shared toast already exists.
        if (message != null && message.length() > 0) {

            Toast toast = getToast(context);

            if (null != toast) {
                //toast上显示的文字信息
                textView.setText(message);
                //持续时间
                toast.setDuration(duration);
                //显示坐标计算
                if (yOffset != 0) {
                    // Gravity is always combined with CENTER_HORIZONTAL; for example, Layout.TOP
                    // puts the toast at the top, centered horizontally, offset by 64 converted
                    // through DensityUtil.dip2px.
                    final int offset = DensityUtil.dip2px(context,yOffset);
                    toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, offset);
                } else {
                    toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                toast.show();
            }
        }
    }

    @SuppressLint("ShowToast")
    private static Toast getToast(Context context) {

        if (null != toast) {

            return toast;

        } else {

            if (context != null) {

                createText(context, "", Toast.LENGTH_SHORT);

                return toast;
            }
        }
        return null;
    }

    /**
     * Builds the toast only when none exists, so the context and layout from the first call are
     * kept for the process; checking inside the synchronized method stops two threads from
     * building two toasts.
     */
    public synchronized static void createText(Context context, String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.toast, null);
            textView = view.findViewById(R.id.textview_toast);
            toast.setView(view);
        }
    }
}
