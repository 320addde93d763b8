/*
 * Wraps house-right notices, default-room selection, feedback and removal of a room by
 * verification code as HouseDao calls, each reporting through the caller's ResponseCallback. Every
 * method puts the token into a HashMap<String, String>. The room, invite or phone value that some
 * calls also need goes to HouseDao as a separate argument, and is sometimes duplicated in the map.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.HouseDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

public class HouseRightApi {
	
	public void getHouseRightNotice(String token,ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		HouseDao.getInstance().getHouseRightNotice(params, resultCallback);
	}
	
	public void setDefaultRoom(String token,String room_id,ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// room_id goes only as an argument, not into the map.
		HouseDao.getInstance().setDefaultRoom(params, room_id, resultCallback);
	}
	
	public void feedback(
			String token,
			String mobile,
			String model,
			String content,
			ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("mobile", mobile);
		params.put("token", token);
		params.put("model", model);
		params.put("content", content);
		HouseDao.getInstance().feedback(params,resultCallback);
	}
	
	//更新房证邀请信息状态
	public void dealHouseRightNotice(
			String token,
			String invite_id,
			String is_accept,
			ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("invite_id", invite_id);
		params.put("token", token);
		params.put("is_accept", is_accept);
		// invite_id is both a map field and a separate argument.
		HouseDao.getInstance().dealHouseRightNotice(params, invite_id, resultCallback);
	}
	
	public void getVerificationCode4Delhouse(String phone,String token,ResponseCallback resultCallback) throws IOException{
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("token", token);
		// The phone is sent as the mobile field and is also passed on its own.
		HouseDao.getInstance().getVerificationCode4Delhouse(params, phone, resultCallback);
	}
	
	public void delhouseByCode(
			String mobile,
			String token,
			String verify_code,
			String room_id,
			ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("token", token);
		params.put("verify_code", verify_code);
	
		// room_id is passed separately; the map holds only mobile, token and verify_code.
		HouseDao.getInstance().delhouseByCode(params, room_id, resultCallback);
	}
	
	public void deleteHouseRightNotice(String token,String id,ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();
		// The single id argument is stored under the plural key ids.
		params.put("ids", id);
		params.put("token", token);
		HouseDao.getInstance().deleteHouseRightNotice(params,resultCallback);
	}
}
