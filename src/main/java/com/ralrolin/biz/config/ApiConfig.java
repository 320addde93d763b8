/*
 * Holds the app's server addresses and per-session values as public static fields that other code
 * reads and overwrites, plus two URL helpers. One helper returns the last path segment of a URL.
 * The other decides whether a URL's host matches the page's host or the host of any address held
 * here.
 */
package com.ralrolin.biz.config;

import android.net.Uri;

public final class ApiConfig {

	/**
	 * baseUrl
	 */
	public static String baseUrl = "https://api.service.example/";

	/**
	 * iotBaseUrl
	 */
	public static String iotBaseUrl = "https://iot.service.example/";
	/**
	 * appTag
	 */
	public static String appTag = "gz_sp";
	
	/**
	 * codeSecondsLeft
	 */
	public static long codeSecondsLeft = -1;

	/**
	 * webSocketUrl: set by the route reply or the login reply, read by WebSocketManager
	 */
	public static String webSocketUrl = "";

	/**
	 * dynamicResourceUrl: the manifest of the Life tab's H5 bundle
	 */
	public static String dynamicResourceUrl = "https://api.service.example/dynamic/resource.json";

	/**
	 * LIFE_URL
	 */
	public static String LIFE_URL = "https://h5.service.example/life/index.html";

	/**
	 * MY_ORDER_URL_CODE
	 */
	public static String MY_ORDER_URL_CODE = "https://h5.service.example/orders/index.html";

	/**
	 * FAQ_URL_CODE
	 */
	public static String FAQ_URL_CODE = "https://h5.service.example/faq/index.html";

	/**
	 * the home tab's content, the IoT tab's list and the neighbour tab's page
	 */
	public static String HOME_JSON_URL = "https://home.example/inapp/home.json";
	public static String IOT_LIST_URL = "http://community.content.example/inapp/iot_list.json";
	public static String NEIGHBOUR_URL = "http://community.portal.example/linli/index.html";

	/**
	 * userOrdersUrl: from the home content
	 */
	public static String userOrdersUrl = "";

	/**
	 * the order being paid, and the page shown after payment
	 */
	public static String orderNo = "";
	public static String returnUrl = "";

	/**
	 * The file name at the end of a URL, without query or fragment; "" when there is none.
	 */
	public static String getUrlFileName(String url) {
		if (url == null) {
			return "";
		}
		// Splitting at the first ? or # keeps only the part before them, so
		// "a/b/page.html?x=1#top" gives "a/b/page.html".
		String path = url.split("[?#]", 2)[0];
		// lastIndexOf gives -1 when there is no slash, so the whole path comes back; a URL ending
		// in a slash gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Whether url is on the host of pageUrl (the page the app opened) or of one of the app's own
	 * addresses above; the web views load other sites outside, away from their JS bridge.
	 */
	public static boolean isOwnHost(String url, String pageUrl) {
		String host = Uri.parse(url).getHost();
		// The list is built on every call, so a reassigned static field counts from the next check
		// on.
		for (String own : new String[]{pageUrl, baseUrl, iotBaseUrl, dynamicResourceUrl, LIFE_URL,
				MY_ORDER_URL_CODE, FAQ_URL_CODE, HOME_JSON_URL, IOT_LIST_URL, NEIGHBOUR_URL}) {
			// A URL without a host, or a null entry, never matches; hosts are compared ignoring
			// case.
			if (host != null && own != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
				return true;
			}
		}
		return false;
	}

}
