/*
 * Reads or sets the room's door password by passing a token map, and for setting also the
 * password, to the single PasswordDao instance together with room_id.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.PasswordDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Wraps PasswordDao calls for the room's door password. room_id goes into the path only.
 */
public class PasswordService {

	public void getPassword(String room_id, String token, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		PasswordDao.getInstance().getPassword(room_id, params, resultCallback);
	}

	/**
	 * The password is sent as a plain form value with no length or format check here.
	 */
	public void setPassword(String room_id, String token, String password, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("password", password);
		PasswordDao.getInstance().setPassword(room_id, params, resultCallback);
	}
}
