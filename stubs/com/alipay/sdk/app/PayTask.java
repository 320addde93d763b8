// Stand-in for the Alipay SDK's PayTask: takes no payment; answers "cancelled, unpaid" unless a test sets the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;
    private static String lastOrderInfo;

    /**
     * The activity, and payV2's showPayLoading, are ignored here; the Alipay SDK uses them to show
     * its payment and loading screens.
     */
    public PayTask(Activity activity) {
    }

    /** Returns the result a test set with setNextResult (once), else resultStatus 6001: cancelled by the user. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            Map<String, String> result = nextResult;
            nextResult = null;
            if (result == null) {
                result = new HashMap<>();
                result.put("resultStatus", "6001");
                result.put("result", "");
                result.put("memo", "cancelled");
            }
            return new HashMap<>(result);
        }
    }

    /** For tests: the result the next payV2 call returns. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    /** For tests: the order string last handed to payV2. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
