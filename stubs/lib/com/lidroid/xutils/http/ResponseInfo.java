// Stand-in for com.lidroid.xutils.http.ResponseInfo (outside library xUtils 2, not served by any
// registry): the answer of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
