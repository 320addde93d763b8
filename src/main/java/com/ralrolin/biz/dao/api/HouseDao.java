/*
 * Wraps the room-right endpoints: invitation notices, handling and deleting invitations, choosing
 * a default room, sending feedback, and removing a room right with a verification code. Each
 * method fills any path placeholder, prefixes ApiConfig.baseUrl and forwards the caller's
 * parameter map and callback to the inherited GET, PUT, POST or DELETE helper.
 * getVerificationCode4Delhouse and delhouseByCode cover the two requests of a removal by code: the
 * first asks for a code for a mobile number, and the second sends the DELETE for the room.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/**
 * 房权相关dao类
 * 
 * 
 */
public class HouseDao extends BaseHttpDao {

	private static HouseDao instance = null;

	/**
	 * Created lazily on the first call and reused afterwards; the constructor is private.
	 */
	public static HouseDao getInstance() {
		if (instance == null)
			instance = new HouseDao();

		return instance;
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	private HouseDao() {
	}

	/**
	 * 
	 * GET method APP 获取房权邀请消息
	 * 
	 * @throws IOException
	 */
	public void getHouseRightNotice(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		getWithParams(getBaseUrl() + "api/v1/notices/residents", params,
				resultCallback);
	}

	/**
	 * PUT method APP 用户设置默认房间
	 * 
	 * @throws IOException
	 */
	public void setDefaultRoom(Map<String, String> params, String room_id,
			ResponseCallback resultCallback) throws IOException {
		// The room id "5" gives "api/v1/rooms/5/default-room", sent with PUT. A null id throws
		// NullPointerException from replace.
		String url = "api/v1/rooms/{room_id}/default-room".replace("{room_id}",
				room_id);
		putWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/** POST method APP 用户反馈 **/
	public void feedback(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		postWithParams(getBaseUrl() + "api/v1/proposal", params,
				resultCallback);
	}
	
	/**
	 * PUT method APP 用户处理房权邀请
	 * 
	 * **/
	public void dealHouseRightNotice(Map<String, String> params,String invite_id,
			ResponseCallback resultCallback) throws IOException {
		// The invite id becomes a path segment. Whether the invitation is accepted or declined
		// must travel in params, because nothing else is added.
		String url = "api/v1/invites/{invite_id}".replace("{invite_id}", invite_id);;
		putWithParams(getBaseUrl() + url, params, resultCallback);
	}
	
	/***
	 * DELETE method 删除房权邀请消息 
	 * @throws IOException 
	 */
	public void deleteHouseRightNotice(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		String url = "api/v1/notice";
		deleteWithParams(getBaseUrl() + url, params, resultCallback);
	}
	
	/**
	 * 根据手机，获取验证码(房权删除) GET method
	 **/
	public void getVerificationCode4Delhouse(Map<String, String> params,
			String mobile,ResponseCallback resultCallback) throws IOException {
		// The mobile number is placed in the path, so "138" gives
		// "api/v1/mobiles/138/delete-room/verifycode".
		String url = "api/v1/mobiles/{mobile}/delete-room/verifycode".replace("{mobile}", mobile);;
		getWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/**
	 * 通过验证码删除用户房权 DELETE method
	 **/
	public void delhouseByCode(Map<String, String> params,
				String room_id, ResponseCallback resultCallback) throws IOException {
		// The same room path with DELETE; the verification code is expected in params.
		String url = "api/v1/rooms/{room_id}".replace("{room_id}", room_id);
		deleteWithParams(getBaseUrl() + url, params, resultCallback);
	}
}
