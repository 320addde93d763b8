/*
 * Offers one Command factory that, when executed, forwards a gate query with token, room, unit and
 * community ids to the api2 GateApi service.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.httputils.callback.ResponseCallback;

public class GateApi extends ServiceCache {

    /**
     * Qualified in full because the simple name GateApi here refers to this class.
     */
    private static com.ralrolin.biz.api2.GateApi getService() {
        return obtainService(com.ralrolin.biz.api2.GateApi.class);
    }

    public static Command<Boolean> getGates(final String token, final String room_id, final String unit_id, final String community_id) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getGates(token, room_id, unit_id, community_id, resultCallback);
                return true;
            }
        };
    }
}
