/*
 * Exposes account and client-registration requests of the AccountApi service as Command factories.
 * Each static method captures its arguments in an anonymous Command whose mExecute fetches the
 * service through the inherited obtainService and forwards those arguments with the
 * caller-supplied ResponseCallback. The response reaches the caller only through that callback;
 * the Boolean returned is the constant true once the forwarding call returns without throwing.
 * Nothing is sent until a caller executes the command.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.AccountApi;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.util.HashMap;

public class ClientApi extends ServiceCache{

    /**
     * Invoked from inside every mExecute, so building a Command performs no service lookup.
     */
    private static AccountApi getService(){
        return obtainService(AccountApi.class);
    }

    /**
     * The Command holds the same params map object, so entries changed after this call but before
     * execution are what gets passed to the service.
     */
    public static Command<Boolean> loginByPhoneAndCode(final HashMap<String, String> params) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                // Any exception from the service call propagates out of mExecute; nothing here
                // catches it or routes it to resultCallback.
                getService().loginByPhoneAndCode(params, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> getVerificationCode(final String phoneNum) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getVerificationCode(phoneNum, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> getWebSocketUrl(final HashMap<String, String> params) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getWebSocketUrl(params, resultCallback);
                return true;
            }
        };
    }

    /**
     * All six arguments are Strings forwarded by position, so swapping two at a call site compiles
     * and forwards them swapped; keep the order in step with AccountApi.regMobilesInfo.
     */
    public static Command<Boolean> regMobilesInfo(final String mobile_client_id, final String model, final String getui_client_id, final String os, final String token, final String app_version) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().regMobilesInfo(mobile_client_id, model, getui_client_id, os, token, app_version, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> updateVersion(final String serial_no, final String token, final String app_version) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().updateVersion(serial_no, token, app_version, resultCallback);
                return true;
            }
        };
    }

    /**
     * The params map is captured by reference like in loginByPhoneAndCode, with clientId forwarded
     * as a separate argument.
     */
    public static Command<Boolean> getIceServers(final HashMap<String, String> params, final String clientId) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getIceServers(params, clientId, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> putMobilesInfoStatus(final HashMap<String, String> params, final String clientId) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().putMobilesInfoStatus(params, clientId, resultCallback);
                return true;
            }
        };
    }


    //检查版本
    public static Command<Boolean> checkVersion(final String device_type, final String client_id, final String version) {
        // device_type, client_id and version are forwarded unchanged and in that order.
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().checkVersion(device_type, client_id, version, resultCallback);
                return true;
            }
        };
    }
}
