/*
 * Builds Command objects for house-right notices, default-room selection, feedback and removal of
 * a house by verification code, all served by HouseRightApi. Each static factory only captures its
 * arguments; the service is looked up through the inherited obtainService when mExecute runs, and
 * the outcome reaches the caller through the ResponseCallback, with mExecute itself returning true
 * after a call that does not throw. delhouseByCode carries a verify_code alongside the phone and
 * token also passed to getVerificationCode4Delhouse, but nothing here enforces calling one before
 * the other.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.HouseRightApi;
import com.ralrolin.httputils.callback.ResponseCallback;

public class HouseNoticeApi extends ServiceCache {

    /**
     * Backed by HouseRightApi and fetched inside each mExecute, so creating a Command performs no
     * lookup.
     */
    private static HouseRightApi getService() {
        return obtainService(HouseRightApi.class);
    }

    public static Command<Boolean> getHouseRightNotice(final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getHouseRightNotice(token, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> setDefaultRoom(final String token, final String room_id) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().setDefaultRoom(token, room_id, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> feedback(final String token, final String mobile, final String model, final String content) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().feedback(token, mobile, model, content, resultCallback);
                return true;
            }
        };
    }

    /**
     * is_accept is a String forwarded unchanged; no conversion to a boolean happens here.
     */
    public static Command<Boolean> dealHouseRightNotice(final String token, final String invite_id, final String is_accept) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().dealHouseRightNotice(token, invite_id, is_accept, resultCallback);
                return true;
            }
        };
    }

    /**
     * Takes phone before token, the reverse of most factories in this class, which take token
     * first.
     */
    public static Command<Boolean> getVerificationCode4Delhouse(final String phone, final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getVerificationCode4Delhouse(phone, token, resultCallback);
                return true;
            }
        };
    }

    /**
     * Like getVerificationCode4Delhouse, takes phone before token, followed by verify_code and
     * room_id.
     */
    public static Command<Boolean> delhouseByCode(final String phone, final String token, final String verify_code, final String room_id) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().delhouseByCode(phone, token, verify_code, room_id, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> deleteHouseRightNotice(final String token, final String id) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().deleteHouseRightNotice(token, id, resultCallback);
                return true;
            }
        };
    }

}
