/*
 * Keeps a process-wide stack of activities that callers add and remove, so code can finish one or
 * all of them and test which class is on top or present. Every method is synchronized on the
 * class, so all access to the shared stack is serialized.
 */
package com.ralrolin.core.utils;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.Stack;

/**
 * 作用：Activity栈管理工具方法
 */

public class ActivityStack {
    /**
     * Insertion order is kept: add appends to the end, and the end is treated as the top.
     */
    private static final Stack<Activity> activities = new Stack<>();

    public synchronized static void add(@NonNull Activity activity) {
        activities.add(activity);
    }

    public synchronized static void remove(@NonNull Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity is dropped from the stack before it is finished, so a later remove for it finds
     * nothing and does nothing.
     */
    public synchronized static <T extends Activity> void finish(@NonNull Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /**
     * Clearing after the loop keeps the iteration from changing the stack it walks; null entries
     * are skipped but still cleared.
     */
    public synchronized static void finishAll () {
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Returns the most recently added activity, which is the stack's last element, or null when
     * the stack is empty.
     */
    public synchronized static Activity getFirst(){
        Activity activity = null;
        if (null != activities && !activities.isEmpty()){
            activity = activities.lastElement();
        }
        return activity;
    }

    /**
     * Compares fully qualified class names, so a subclass of clazz on top does not match; false
     * when the stack is empty.
     */
    public synchronized static boolean isFirst (Class clazz) {
        Activity activity = getFirst();
        if (null != activity) {
            String activityName = activity.getClass().getName().toString();
            if (clazz.getName().toString().equals(activityName)) return true;
            else return false;
        }
        return false;
    }

    /**
     * True when any stacked activity's class name equals clazz's name exactly; null entries are
     * skipped.
     */
    public synchronized static boolean isExit (Class clazz) {
        String activityName;
        for (Activity activity : activities) {
            if (null == activity) {
                continue;
            }
            activityName = activity.getClass().getName().toString();
            if (clazz.getName().toString().equals(activityName)) return true;
        }
        return false;
    }
}
