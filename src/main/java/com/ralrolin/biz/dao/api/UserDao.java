/*
 * Wraps the user and device endpoints: requesting an SMS verification code and logging in with it,
 * reading and registering mobile app info, reporting an update, fetching the WebSocket route and
 * ICE servers, setting a client's message status, and checking the latest app version. Each method
 * builds a path under ApiConfig.baseUrl, substituting any id, and forwards the caller's parameter
 * map and callback to the inherited HTTP helper. One lazily created instance serves all callers.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

public class UserDao extends BaseHttpDao {
	private static UserDao instance = null;

	/**
	 * Created on the first call and reused afterwards; the constructor is private.
	 */
	public static UserDao getInstance() {
		if (instance == null)
			instance = new UserDao();
		return instance;
	}

	private UserDao() {
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	/**
	 * GET method 获取手机号码验证码
	 * 
	 * @throws IOException
	 */
	public void getVerificationCode(String phoneNum, ResponseCallback resultCallback)
			throws IOException {
		// The phone number goes only into the path, and plain get is used, so no parameter map is
		// sent. "139" gives "api/v1/users/mobiles/139/verifycode".
		String url = "api/v1/users/mobiles/{mobile}/verifycode".replace("{mobile}",
				phoneNum);
		get(getBaseUrl() + url, resultCallback);
	}

	/**
	 * POST method 使用手机号，验证码方式登录
	 * 
	 * @throws IOException
	 */
	public void loginByPhoneAndCode(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		// The path number is read from params under "mobile". With null params, account stays ""
		// and the URL becomes "api/v3/users/mobiles//login". A map without a "mobile" key returns
		// null, and replace then throws NullPointerException.
		String account = "";
		if (params != null)
			account = params.get("mobile");
		String url = "api/v3/users/mobiles/{mobile}/login".replace("{mobile}",
				account);
		postWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/**
	 * GET method 获取手机apk信息
	 * 
	 * @throws IOException
	 */
	public void getMobilesInfo(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		// GET reads this path, and regMobilesInfo sends a POST to the same path to register.
		getWithParams(getBaseUrl() + "api/v3/mobiles/info", params,
				resultCallback);
	}

	/**
	 * POST method 手机注册apk信息
	 * 
	 * @throws IOException
	 */
	public void regMobilesInfo(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		postWithParams(getBaseUrl() + "api/v3/mobiles/info", params,
				resultCallback);
	}

	/**
	 * POST method 手机apk更新版本
	 * 
	 * @throws IOException
	 */
	public void updateVersion(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		// The version report uses the v2 path; all version details come from params.
		postWithParams(getBaseUrl() + "api/v2/mobiles/updateVersion", params,
				resultCallback);
	}

	/**
	 * GET method 获取WebSocket路由
	 * 
	 **/
	public void getWebSocketUrl(Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		getWithParams(getBaseUrl() + "api/v1/app/route", params,
				resultCallback);
	}

	/**
	 * GET method 获取 iceServers
	 * 
	 **/
	public void getIceServers(Map<String, String> params, String client_id,
			ResponseCallback resultCallback) throws IOException {
		// The client id "c1" gives "api/v1/app/turn/c1".
		String url = "api/v1/app/turn/{client_id}".replace("{client_id}",
				client_id);
		getWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/**
	 * PUT method 设置手机对应app消息状态
	 **/
	public void putMobilesInfoStatus(Map<String, String> params,
			String mobile_client_id, ResponseCallback resultCallback)
			throws IOException {
		// The client id is placed in the path; the new status must travel in params.
		String url = "api/v1/mobiles/info/status/{mobile_client_id}".replace(
				"{mobile_client_id}", mobile_client_id);
		putWithParams(getBaseUrl() + url, params, resultCallback);
	}

	/**
	 * GET method Check Version
	 * 
	 **/
	public void checkVersion(String device_type, Map<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		// A device type of "android" gives "api/v1/app/android/version/lastest".
		String url = "api/v1/app/{device_type}/version/lastest".replace("{device_type}",
				device_type);
		getWithParams(getBaseUrl() + url, params, resultCallback);
	}
}
