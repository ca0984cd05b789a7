// Stand-in for com.lidroid.xutils.http.client.HttpRequest (outside library xUtils 2, not served
// by any registry): only its method names are used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
