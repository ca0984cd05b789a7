// Stand-in for com.lidroid.xutils.HttpUtils (outside library xUtils 2, not served by any
// registry). Hands the request on to loopj's AsyncHttpClient: files go as multipart parts, strings
// as fields; the answer text comes back to the callback on the calling thread's looper.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class HttpUtils {

    private final AsyncHttpClient client = new AsyncHttpClient();

    public HttpUtils(int connTimeout) {
        client.setConnectTimeout(connTimeout);
    }

    /** Only POST exists; with String as T the result is the answer's text. */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        com.loopj.android.http.RequestParams body;
        try {
            body = params.toAsyncParams();
        } catch (java.io.FileNotFoundException e) {
            callBack.onFailure(new HttpException(0, e), e.getMessage());
            return;
        }
        // The method argument is never read, so every request goes out as a POST; xUtils sends the
        // request with the method it is given.
        client.post(url, body, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callBack.onSuccess(new ResponseInfo<T>((T) responseString));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onFailure(new HttpException(statusCode, throwable),
                        responseString != null ? responseString : String.valueOf(throwable));
            }
        });
    }
}
