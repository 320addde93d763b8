/*
 * Reads paged notice lists and ad display data with GET requests under ApiConfig.baseUrl. Every
 * method appends a fixed path and passes the caller's parameter map and callback unchanged to the
 * inherited getWithParams, through one lazily created instance.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/*
 * 公告类消息
 */
public class NoticeDao extends BaseHttpDao {

	private static NoticeDao instance = null;

	public static NoticeDao getInstance() {
		if (instance == null)
			instance = new NoticeDao();
		return instance;
	}

	private NoticeDao() {
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	/**
	 * APP 获取公告消息 GET method
	 * 
	 * @throws IOException
	 **/
	public void getNoticeList(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		// Paging and filtering come entirely from params; this method adds nothing to them.
		getWithParams(getBaseUrl() + "api/v1/notices/estates/pages", params,	resultCallback);
	}

	
	/**
	 * APP 按日期获取公告消息 GET method
	 * 
	 * @throws IOException
	 **/
	public void getNoticeListByDate(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		// This uses a different API version and resource path than getNoticeList. Any date filter
		// must be carried in params.
		getWithParams(getBaseUrl() + "api/v3/notices/propertys/pages/date", params,	resultCallback);
	}
	
	/**
	 * APP 获取广告展示 GET method
	 * 
	 * @throws IOException
	 **/
	public void getAdShow(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
		// The ad request also takes all of its selection criteria from params.
		getWithParams(getBaseUrl() + "api/v1/ad/show", params,	resultCallback);
	}
	
}
