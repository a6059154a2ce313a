/*
 * Sends every POST through one shared AsyncHttpClient, so all screens use the same client, and the
 * response goes to the given handler asynchronously.
 */
package com.fenvonix.muzu.technician.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求
 *
 */
public class HttpUtil {
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Returns at once; the result arrives later through the handler's callbacks.
        CLIENT.post(url, params, responseHandler);
    }
}
