/*
 * Starts and checks payment orders through the PaymentDao singleton. GetOrder copies an
 * OrderParam's fields into request fields, and CheckOrder looks up one order by its number.
 */
package com.ralrolin.biz.api2;

import com.ralrolin.biz.dao.api.PaymentDao;
import com.ralrolin.biz.model.pay.OrderParam;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

public class OrderApi {
	
	public void GetOrder(String token,OrderParam order,ResponseCallback resultCallback) throws IOException{
		
		// A null order fails with a NullPointerException at the first getter, and null field
		// values are put as null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		//参数
		params.put("partner", order.getPartner());
		params.put("input_charset", order.getInput_charset());
		params.put("notify_url", order.getNotify_url());
		params.put("order_no", order.getOrder_no());
		params.put("subject", order.getSubject());
		params.put("seller_id", order.getSeller_id());
		params.put("seller_name", order.getSeller_name());
		params.put("total_fee", order.getTotal_fee());
		params.put("sign_type", order.getSign_type());
		params.put("sign", order.getSign());
		params.put("extra", order.getExtra());
		
		params.put("pay_channel", order.getPay_channel());
		// return_url never comes from the order; it is always an empty string.
		params.put("return_url", "");
		PaymentDao.getInstance().GetOrder(params, resultCallback);
	
	}
	
	public void CheckOrder(String token,String order_no,ResponseCallback resultCallback) throws IOException{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// order_no travels as its own argument, and only the token is in the map.
		PaymentDao.getInstance().CheckOrder(order_no,params, resultCallback);
	}
}
