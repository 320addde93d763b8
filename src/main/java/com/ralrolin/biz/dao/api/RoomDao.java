/*
 * Wraps the room endpoints: listing rooms, reading permissions, managing invitations and
 * residents, listing pending invitations, and binding a room from a scanned short link. Each
 * method fills the room id or short link into a path, prefixes ApiConfig.baseUrl and hands the
 * caller's parameter map and callback to the inherited HTTP helper for the chosen verb. Several
 * methods share a path and differ only in the verb, so the verb decides the action. One lazily
 * created instance serves all callers.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/*
 * 房间节点器
 */
public class RoomDao extends BaseHttpDao {

    private static RoomDao instance = null;

    /**
     * Created lazily on the first call and reused afterwards; the constructor is private.
     */
    public static RoomDao getInstance() {
        if (instance == null)
            instance = new RoomDao();
        return instance;
    }

    private RoomDao() {
    }

    @Override
    protected String getBaseUrl() {
        return ApiConfig.baseUrl;
    }

    /**
     * GET method 获取房间列表
     *
     * @throws IOException
     **/
    public void getRooms(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // Room listing uses the v5 path, while the other room calls use v1 or v3.
        getWithParams(getBaseUrl() + "api/v5/rooms", params, resultCallback);
    }

    /**
     * GET method APP 获取房间权限相关内容
     *
     * @throws IOException
     **/
    public void getPermissions(String room_id, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // The room id "4" gives "api/v3/rooms/4/permissions"; a null id throws
        // NullPointerException from replace.
        String url = "api/v3/rooms/{room_id}/permissions".replace("{room_id}", room_id);
        getWithParams(getBaseUrl() + url, params, resultCallback);
    }

    /***
     * 获取房间的邀请列表
     * 	GET method
     *
     * @throws IOException
     */
    public void getHouseTreatedList(String room_id, String token, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        String url = "api/v1/rooms/{room_id}/invites".replace("{room_id}", room_id);
        // This shares its path with setInvites; GET here reads the invitation list, and the POST
        // there creates an invitation.
        getWithParams(getBaseUrl() + url, params, resultCallback);
    }

    /**
     *  房权 APP 邀请 POST method
     */
    public void setInvites(String room_id, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        String url = "api/v1/rooms/{room_id}/invites".replace("{room_id}", room_id);
        postWithParams(getBaseUrl() + url, params, resultCallback);
    }

    /***
     * 删除房间住户房权
     * 	DELETE method
     *
     * @throws IOException
     */
    public void deleteResidentIds(String room_id, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        String url = "api/v1/rooms/{room_id}/residents".replace("{room_id}", room_id);
        // This shares its path with getHouseHoldsList; DELETE removes whichever residents params
        // identifies.
        deleteWithParams(getBaseUrl() + url, params, resultCallback);
    }

    /**
     * 获取房间住户列表 GET method
     **/
    public void getHouseHoldsList(String room_id, Map<String, String> params,
                                  ResponseCallback resultCallback) throws IOException {
        String url = "api/v1/rooms/{room_id}/residents".replace("{room_id}", room_id);
        getWithParams(getBaseUrl() + url, params, resultCallback);
    }

    /**
     * 获取当前用户未处理的房权邀请 GET method
     */
    public void getUntreatedList(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // No room id is involved. The path is fixed, and only params narrow the request.
        getWithParams(getBaseUrl() + "api/v1/invites/untreated", params, resultCallback);
    }

    /**
     * 通过扫描 Qrcode 方式绑定房间
     *
     * @throws IOException
     **/
    public void bindUserByScan(String shortlink, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // replace runs on the path literal before + joins it to the base URL, so the base URL is
        // never scanned. The short link "ab" gives the base URL plus "api/v1/shortlink/ab".
        String url = getBaseUrl() + "api/v1/shortlink/{shortlink}".replace("{shortlink}", shortlink);
        // The full URL is logged before the POST is sent.
        LogUtils.e("verking", "bindUserByScan:  --->" + url);
        postWithParams(url, params, resultCallback);
    }
}
