/*
 * Wraps order creation and order lookup from the api2 OrderApi service in Command objects; each
 * factory captures its inputs and mExecute forwards them with the ResponseCallback, returning true
 * once the call returns without throwing.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.model.pay.OrderParam;
import com.ralrolin.httputils.callback.ResponseCallback;

public class OrderApi extends ServiceCache {

    /**
     * The fully qualified name is needed because com.ralrolin.biz.api2.OrderApi has the same simple
     * name as this class.
     */
    private static com.ralrolin.biz.api2.OrderApi getService() {
        return obtainService(com.ralrolin.biz.api2.OrderApi.class);
    }

    /**
     * The OrderParam object itself is captured, not a snapshot, so changes made to it before
     * execution are what gets forwarded.
     */
    public static Command<Boolean> GetOrder(final String token, final OrderParam param) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().GetOrder(token, param, resultCallback);
                return true;
            }
        };
    }

    /**
     * order_no is forwarded unchanged together with the token.
     */
    public static Command<Boolean> CheckOrder(final String token, final String order_no) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().CheckOrder(token, order_no, resultCallback);
                return true;
            }
        };
    }
}
