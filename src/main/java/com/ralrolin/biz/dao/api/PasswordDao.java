/*
 * Reads and changes the password of one room. Both methods build the same room-scoped path under
 * ApiConfig.baseUrl and differ only in the verb, GET for reading and PUT for changing. One lazily
 * created instance serves all callers.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/*
 * 房间密码
 */
public class PasswordDao extends BaseHttpDao {

	private static PasswordDao instance = null;

	public static PasswordDao getInstance() {
		if (instance == null)
			instance = new PasswordDao();
		return instance;
	}

	private PasswordDao() {
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	/**
	 * GET method 获取房间密码
	 * 
	 * @throws IOException
	 **/
	public void getPassword(String room_id, Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		String url = "api/v1/rooms/{room_id}/password";
		// The room id "9" gives "api/v1/rooms/9/password"; a null id throws NullPointerException
		// from replace.
		url = url.replace("{room_id}", room_id);
		getWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/***
	 * PUT method 修改房间密码
	 * @throws IOException 
	 */
	public void setPassword(String room_id, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		String url = "api/v1/rooms/{room_id}/password";
		url = url.replace("{room_id}", room_id);
		// The new password values must be supplied in params.
		putWithParams(getBaseUrl() + url, params, resultCallback);
	}
	
}
