/*
 * Turns ResidentService requests about rooms, permissions, household members and invitations into
 * Command objects. Each static factory captures its String arguments in an anonymous Command; when
 * mExecute runs it obtains the service through the inherited obtainService, forwards the arguments
 * along with the ResponseCallback, and returns true once that call returns without throwing.
 * Responses reach the caller only through the callback, and any exception escapes mExecute.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.ResidentService;
import com.ralrolin.httputils.callback.ResponseCallback;

public class ResidentApi extends ServiceCache {

    /**
     * Invoked from inside each mExecute, never from the factories themselves.
     */
    private static ResidentService getService() {
        return obtainService(ResidentService.class);
    }

    public static Command<Boolean> getRooms(final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getRooms(token, resultCallback);
                return true;
            }
        };
    }

    /**
     * Unlike the room-scoped factories below, this one takes token before roomId.
     */
    public static Command<Boolean> getPermissions(final String token, final String roomId) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getPermissions(token, roomId, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> getHouseTreatedList(final String roomId, final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getHouseTreatedList(roomId, token, resultCallback);
                return true;
            }
        };
    }

    /**
     * All five arguments are Strings matched by position, so swapping communityId and inviteeName
     * at a call site compiles and forwards them swapped.
     */
    public static Command<Boolean> setInvites(final String roomId, final String token, final String communityId, final String inviteeName, final String mobile) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().setInvites(roomId, token, communityId, inviteeName, mobile, resultCallback);
                return true;
            }
        };
    }

    /**
     * residentIds is a single String forwarded unchanged; how several ids are packed into it is
     * decided outside this method.
     */
    public static Command<Boolean> deleteResidentIds(final String roomId, final String token, final String communityId, final String residentIds) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().deleteResidentIds(roomId, token, communityId, residentIds, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> getHouseHoldsList(final String roomId, final String token, final String communityId) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getHouseHoldsList(roomId, token, communityId, resultCallback);
                return true;
            }
        };
    }

    /**
     * Takes only the token, unlike getHouseTreatedList, which is scoped to a roomId.
     */
    public static Command<Boolean> getUntreatedList(final String token) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getUntreatedList(token, resultCallback);
                return true;
            }
        };
    }

    /**
     * shortlink is forwarded together with the token and the callback.
     */
    public static Command<Boolean> bindUserByScan(final String shortlink, final String token, final String device_type) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().bindUserByScan(shortlink, token, resultCallback);
                return true;
            }
        };
    }
}
