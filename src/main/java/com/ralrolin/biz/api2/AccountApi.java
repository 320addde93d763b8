/*
 * Forwards account operations (phone-and-code login, verification codes, device registration,
 * version checks, ICE and WebSocket lookups) to the UserDao singleton, with results delivered
 * through the ResponseCallback the caller gives. Most methods first pack their loose arguments
 * into a HashMap<String, String> of request fields, while the ones that take a map pass it on as
 * is. Only getLoginDBAccount returns a value directly, read from AccountDao.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.UserDao;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

public class AccountApi {
	
	public AccountApi() {}
	
	/**
	 * The caller's map goes through unchanged, so this method adds no fields of its own.
	 */
	public void loginByPhoneAndCode(
			HashMap<String, String>params,
			ResponseCallback resultCallback) throws IOException 
	{
		UserDao.getInstance().loginByPhoneAndCode(
				params,
				resultCallback);
	}	
	public void getVerificationCode(String phone,ResponseCallback resultCallback) throws IOException{
		
		
		UserDao.getInstance().getVerificationCode(phone, resultCallback);
	}
	public void getWebSocketUrl(HashMap<String, String>params,ResponseCallback resultCallback) throws IOException{
		 UserDao.getInstance().getWebSocketUrl(params, resultCallback);
	}
	
	/**
	 * This call is synchronous, unlike the others: the account comes back from a static AccountDao
	 * call instead of through a callback.
	 */
	public DBAccount getLoginDBAccount() {
		return AccountDao.getLoginDBAccount();
	}
	
	public void getMobilesInfo(
			String serial_no, 
			String token, 
			ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("serial_no", serial_no);
		params.put("token", token);
	    UserDao.getInstance().getMobilesInfo(params, resultCallback);
	}
	
	public void regMobilesInfo(
			String mobile_client_id, 
			String model, 
			String getui_client_id, 
			String os,
			String token,			
			String app_version,

			ResponseCallback resultCallback) throws IOException {
		// Null arguments become empty strings, so each of these five keys always holds a string;
		// app_version is put as given.
		if (mobile_client_id == null) mobile_client_id = "";
		if (model == null) model = "";
		if (getui_client_id == null) getui_client_id = "";
		if (os == null) os = "";
		if (token == null) token = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("getui_client_id", getui_client_id);
		params.put("mobile_client_id", mobile_client_id);
		params.put("os", os);
		params.put("token", token);
		params.put("model", model);
		params.put("app_version", app_version);
		UserDao.getInstance().regMobilesInfo(params, resultCallback);
	}
	
	public void updateVersion(
			String serial_no, 
			String token, 
			String app_version, 
			ResponseCallback resultCallback) throws IOException {
		if (serial_no == null) serial_no = "";
		if (token == null) token = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("serial_no", serial_no);
		// The version goes under the key version here, while regMobilesInfo sends it as
		// app_version.
		params.put("version", app_version);
		params.put("token", token);
		UserDao.getInstance().updateVersion(params, resultCallback);
	}
	
	public void getIceServers(HashMap<String, String>params,String client_id,ResponseCallback resultCallback) throws IOException{
		UserDao.getInstance().getIceServers(params,client_id,resultCallback);
	}

	public void putMobilesInfoStatus(HashMap<String, String> params,String client_id,ResponseCallback resultCallback) throws IOException{
		UserDao.getInstance().putMobilesInfoStatus(params, client_id,resultCallback);
	}
	
	public void checkVersion(String device_type,String client_id,String version,ResponseCallback resultCallback) throws IOException{
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("client_id", client_id);
		params.put("version", version);
		params.put("device_type", device_type);
		// device_type is both a map field and a separate argument to checkVersion.
		UserDao.getInstance().checkVersion(device_type, params, resultCallback);	
	}
}
