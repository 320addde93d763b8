package com.ralrolin.gzsh.config;

public final class ApiConfig {

	/**
	 * apiBaseUrl
	 */
	public static String apiBaseUrl = "https://api.service.example/";

	/**
	 * iotBaseUrl
	 */
	public static String iotBaseUrl = "https://iot.service.example/";
	/**
	 * appTag
	 */
	public static String appTag = "gz_sp";
	
	/**
	 * pendingId
	 */
	public static long pendingId = -1;

}
