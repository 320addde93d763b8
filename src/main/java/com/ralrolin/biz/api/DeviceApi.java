/*
 * Turns DeviceService calls for binding, listing and unbinding devices and for paging through
 * weight data into deferred Command objects. Each factory captures its arguments; mExecute obtains
 * the service through the inherited obtainService, passes the arguments and the ResponseCallback
 * on, and returns true once that call returns, so results arrive only through the callback.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.DeviceService;
import com.ralrolin.httputils.callback.ResponseCallback;

public class DeviceApi extends ServiceCache {

    private static DeviceService getService() {
        return obtainService(DeviceService.class);
    }

    /**
     * url is taken from the caller and forwarded as is, alongside the token and device fields.
     */
    public static Command<Boolean> bindingDevice(final String url, final String token, final String device_sn, final String device_type) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().bindingDevice(url, token, device_sn, device_type, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> devices(final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().devices(token, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> unbindingDevice(final String token, final String device_id) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().unbindingDevice(token, device_id, resultCallback);
                return true;
            }
        };
    }

    /**
     * page and rows are Strings, so no numeric range is checked here; values such as "1" and "20"
     * pass through unchanged.
     */
    public static Command<Boolean> weightDatas(final String token, final String device_id, final String page, final String rows) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().weightDatas(token, device_id, page, rows, resultCallback);
                return true;
            }
        };
    }
}
