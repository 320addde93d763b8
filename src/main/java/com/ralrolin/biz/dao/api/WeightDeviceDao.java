/*
 * Talks to the weight-device endpoints on the IoT host: binding and unbinding a device, listing
 * bound devices and reading weight data. Unlike the other DAOs, the paths resolve against
 * ApiConfig.iotBaseUrl. Each method forwards the caller's parameter map and callback to the
 * inherited POST or GET helper, and one overload posts to a URL the caller gives in full. One
 * lazily created instance serves all callers.
 */
package com.ralrolin.biz.dao.api;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.http.BaseHttpDao;
import com.ralrolin.httputils.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

/**
 * lifesense 体重设备dao类-iot
 *
 */
public class WeightDeviceDao extends BaseHttpDao {

    private static WeightDeviceDao instance = null;

    /**
     * Created on the first call and reused afterwards; the constructor is private.
     */
    public static WeightDeviceDao getInstance() {
        if (instance == null)
            instance = new WeightDeviceDao();

        return instance;
    }

    @Override
    protected String getBaseUrl() {
        // Returning iotBaseUrl instead of baseUrl is what moves every path in this class to the
        // IoT host configuration.
        return ApiConfig.iotBaseUrl;
    }

    private WeightDeviceDao() {
    }

    /**
     * 绑定  lifesence 设备
     * @param params
     * @param resultCallback
     * @throws IOException
     */
    public void bindingDevice(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // Device identifiers for binding must be in params; the path is fixed.
        postWithParams(getBaseUrl() + "api/v1/iot/weight/lifesense/binding", params, resultCallback);
    }
    /**
     * 绑定  lifesence 设备
     * @param url
     * @param params
     * @param resultCallback
     * @throws IOException
     */
    public void bindingDevice(String url,Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // This overload posts to the caller's URL exactly as given, with no base prefix, so the
        // caller must supply the complete address.
        postWithParams(url, params, resultCallback);
    }

    /**
     * 解绑 lifesence 设备
     * @param params
     * @param resultCallback
     * @throws IOException
     */
    public void unbindingDevice(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // Unbinding is sent as a POST to its own path, not as a DELETE.
        postWithParams(getBaseUrl() + "api/v1/iot/weight/lifesense/unbinding", params, resultCallback);
    }

    /**
     * 获取lifesence绑定的设备
     * @param params
     * @param resultCallback
     * @throws IOException
     */
    public void devices(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // Lists bound devices; any filter comes from params.
        getWithParams(getBaseUrl() + "api/v1/iot/weight/lifesense/devices", params, resultCallback);
    }

    /**
     * 获取体重数据
     * @param params
     * @param resultCallback
     * @throws IOException
     */
    public void weightDatas(Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        // Weight data uses a path outside the device-specific prefix; any range or paging must be
        // in params.
        getWithParams(getBaseUrl() + "api/v1/iot/weight/datas", params, resultCallback);
    }
}
