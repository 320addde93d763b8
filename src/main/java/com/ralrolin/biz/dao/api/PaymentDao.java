/*
 * Creates payment orders with POST and looks them up by order number with GET, both under
 * ApiConfig.baseUrl, through one lazily created instance. Callers pass a HashMap of parameters and
 * a callback that receives the result.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

/*
 * 支付
 */
public class PaymentDao extends BaseHttpDao {

	private static PaymentDao instance = null;

	public static PaymentDao getInstance() {
		if (instance == null)
			instance = new PaymentDao();
		return instance;
	}

	private PaymentDao() {
	}

	@Override
	protected String getBaseUrl() {
		return ApiConfig.baseUrl;
	}

	/**
	 * POST method 生成订单
	 * 
	 * @throws IOException
	 **/
	public void GetOrder(HashMap<String, String> params, ResponseCallback resultCallback) throws IOException {
		// All order details come from params; the path is fixed.
		postWithParams(getBaseUrl() + "api/v2/payments/payment", params,
				resultCallback);
	}

	/**
	 * GET method 查询交易
	 * 
	 * @throws IOException
	 **/
	public void CheckOrder(String order_no, HashMap<String, String> params,
			ResponseCallback resultCallback) throws IOException {
		// The order number is joined by concatenation, not replace, so "A100" gives
		// "api/v2/payments/A100" and a null order number becomes the text "null" instead of
		// throwing.
		getWithParams(getBaseUrl() + "api/v2/payments/" + order_no, params,
				resultCallback);
	}

}
