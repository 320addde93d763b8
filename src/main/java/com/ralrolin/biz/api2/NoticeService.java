/*
 * Builds a form map of token plus query fields for each notice or ad call and passes it to the
 * single NoticeDao instance, which answers through the ResponseCallback.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.NoticeDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/**
 * Wraps NoticeDao calls for property notices and ad impressions.
 */
public class NoticeService {

	public void getNoticeList(String token, String page, String row, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("page", page);
		// The page-size key here is "row", not "rows" as in DeviceService.weightDatas. Each
		// endpoint keeps its own field names.
		params.put("row", row);
		NoticeDao.getInstance().getNoticeList(params, resultCallback);
	}

	/**
	 * date and num are passed on as given; their format is not checked here.
	 */
	public void getNoticeListByDate(String token, String date, String num, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("date", date);
		params.put("num", num);
		NoticeDao.getInstance().getNoticeListByDate(params, resultCallback);
	}

	/**
	 * Both the ids and the names of the advertiser and the ad are sent. A null argument is stored
	 * as a null map value, which HashMap accepts.
	 */
	public void getAdShow(String token, String advertiser_id, String advertiser_name, String ad_id, String ad_name, ResponseCallback resultCallback) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("advertiser_id", advertiser_id);
		params.put("advertiser_name", advertiser_name);
		params.put("ad_id", ad_id);
		params.put("ad_name", ad_name);
		NoticeDao.getInstance().getAdShow(params, resultCallback);
	}
}
