// Stand-in for com.lidroid.xutils.http.RequestParams (outside library xUtils 2, not served by
// any registry): the body fields of a request, files and strings.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public void addBodyParameter(String name, String value) {
        fields.put(name, value);
    }

    /** The same fields as loopj params (used by the stand-in HttpUtils); a file part makes it multipart. */
    public com.loopj.android.http.RequestParams toAsyncParams() throws FileNotFoundException {
        com.loopj.android.http.RequestParams body = new com.loopj.android.http.RequestParams();
        for (Map.Entry<String, File> file : files.entrySet()) {
            body.put(file.getKey(), file.getValue());
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.put(field.getKey(), field.getValue());
        }
        return body;
    }
}
