/*
 * Each method gathers its arguments into a new form map keyed by the server's field names and
 * hands it to the single WeightDeviceDao instance. That dao sends the request and reports to the
 * ResponseCallback.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.WeightDeviceDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Wraps WeightDeviceDao calls for scale devices and their weights.
 */
public class DeviceService {

	/**
	 * url is the binding address read from the device's QR code.
	 */
	public void bindingDevice(String url, String token, String device_sn, String device_type, ResponseCallback resultCallback) throws IOException {
		// The binding address goes to the dao as its own argument and not into the map. Only
		// token, device_sn and device_type travel as form fields.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("device_sn", device_sn);
		params.put("device_type", device_type);
		WeightDeviceDao.getInstance().bindingDevice(url, params, resultCallback);
	}

	public void devices(String token, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		WeightDeviceDao.getInstance().devices(params, resultCallback);
	}

	/**
	 * Unbinding names the device by device_id, the server's id as LsDevice.getDevice_id returns
	 * it, not by the serial number used when binding.
	 */
	public void unbindingDevice(String token, String device_id, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("device_id", device_id);
		WeightDeviceDao.getInstance().unbindingDevice(params, resultCallback);
	}

	/**
	 * page and rows are forwarded as strings with no range or number check. The reply's total and
	 * rows fill a WeightDataList page.
	 */
	public void weightDatas(String token, String device_id, String page, String rows, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("device_id", device_id);
		params.put("page", page);
		params.put("rows", rows);
		WeightDeviceDao.getInstance().weightDatas(params, resultCallback);
	}
}
