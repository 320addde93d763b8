/*
 * Provides Command factories to read and to set a room password through PasswordService, deferring
 * the service lookup and call until mExecute runs and reporting results through the
 * ResponseCallback.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.PasswordService;
import com.ralrolin.httputils.callback.ResponseCallback;

public class PasswordApi extends ServiceCache {

    private static PasswordService getService(){
        return obtainService(PasswordService.class);
    }

    /**
     * Takes roomId before token, the reverse of several factories elsewhere in this package, so
     * check argument order at call sites.
     */
    public static Command<Boolean> getPassword(final String roomId, final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getPassword(roomId, token, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> setPassword(final String roomId, final String token, final String password) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().setPassword(roomId, token, password, resultCallback);
                return true;
            }
        };
    }
}
