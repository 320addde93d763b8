/*
 * Base for HTTP data-access classes. Each protected helper builds a DownloadRequest from a URL,
 * adds the parameter map where one is given, and ends with the builder call named for GET, PUT,
 * DELETE or POST, passing the callback that receives the response. Subclasses must implement
 * getBaseUrl.
 */
package com.ralrolin.biz.dao.http;

import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;

import java.io.IOException;
import java.util.Map;

public abstract class BaseHttpDao {

    protected abstract String getBaseUrl();

    protected BaseHttpDao() {

    }

    /**
     * The helpers return the built request and let any IOException from the builder reach the
     * caller.
     */
    protected DownloadRequest get(String url, ResponseCallback resultCallback) throws IOException {
        return new DownloadRequest.Builder()
                .url(url)
                .get(resultCallback);
    }

    /**
     * The same params map is handed to the builder for every verb; how it is encoded into the
     * request is left to DownloadRequest.
     */
    protected DownloadRequest getWithParams(String url, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        return new DownloadRequest.Builder()
                .url(url)
                .params(params)
                .get(resultCallback);
    }

    protected DownloadRequest putWithParams(String url, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        return new DownloadRequest.Builder()
                .url(url)
                .params(params)
                .put(resultCallback);
    }

    protected DownloadRequest deleteWithParams(String url, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        return new DownloadRequest.Builder()
                .url(url)
                .params(params)
                .delete(resultCallback);
    }

    protected DownloadRequest postWithParams(String url, Map<String, String> params, ResponseCallback resultCallback) throws IOException {
        return new DownloadRequest.Builder()
                .url(url)
                .params(params)
                .post(resultCallback);
    }

}
