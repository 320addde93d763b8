/*
 * Maps a server error code to a user-facing Chinese remark, matching the code exactly.
 */
package com.ralrolin.biz.config;

public class ErrorMessages {
	
	public static String getErrorRemark(String error) {
		if (error == null) {
			return ""; 
		}
		// Null and unrecognized codes both yield an empty string.
		String errorRemark = "";
		if ("invalid_request".equals(error)) {
			errorRemark = "请求失败";
		} else if ("call_no_clients".equals(error)) {
			errorRemark = "用户信息不存在，请与客服人员联系";
		}else if ("call_accepted_by_other".equals(error)) {
			errorRemark = "已被其他人接受";
		}else if ("door_offline".equals(error)) {
			errorRemark = "门禁掉线";
		}
		
		else if ("invalid_grant".equals(error)) {
			errorRemark = "授权异常";
		}
		
		return errorRemark; 
	}
}
