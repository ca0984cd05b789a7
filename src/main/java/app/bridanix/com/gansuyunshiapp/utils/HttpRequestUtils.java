/*
 * Wraps one AsyncHttpClient that posts form fields to paths under StaticStrings.GSYS_SERVICE,
 * adding a sign field built from the other fields in key order.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestUtils {
    /**
     * Shared by every call on this instance, so timeouts set by setClientOutTime or check_network
     * carry over to later post_req calls.
     */
    private AsyncHttpClient client=new AsyncHttpClient();

    public void setClientOutTime(int millis){
        client.setTimeout(millis);
    }

    public void post_req(String infurl, final Map<String, String> values, AsyncHttpResponseHandler res_handler){
        RequestParams params=new RequestParams();
        ArrayList<HashMap<String,String>> fieldList=new ArrayList<HashMap<String,String>>();
        for (String key:values.keySet()){
            params.put(key,values.get(key));
            HashMap<String,String> fieldValues=new HashMap<String, String>();
            fieldValues.put(key,values.get(key));
            fieldList.add(fieldValues);
        }

        // sign = secret followed by key+value pairs in key order
        Collections.sort(fieldList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                // keySet().toString() of a one-key map is the key in brackets, so "[pageindex]"
                // sorts before "[userid]".
                return lhs.keySet().toString().compareTo(rhs.keySet().toString());
            }
        });
        StringBuilder sb=new StringBuilder();

        for (HashMap<String,String> s:fieldList){
            // Strips the brackets to recover the bare key, e.g. "[userid]" becomes "userid", which
            // then looks up its value.
            String field_name=s.keySet().toString().replaceAll("\\[","").replaceAll("\\]","");
            System.out.println(field_name);
            sb.append(field_name+s.get(field_name));

        }
        // With userid=7 and pageindex=1 the text after the secret is "pageindex1userid7"; sign is
        // added after the loop, so it is not part of that text.
        params.put("sign",StaticStrings.GSYH_SECRET+sb.toString());
        client.post(StaticStrings.GSYS_SERVICE+infurl,params,res_handler);
    }
    public void check_network(String infurl, final HashMap<String, String> values, AsyncHttpResponseHandler res_handler) {
        RequestParams params = new RequestParams();
        // Uses infurl as the full address, without the service prefix.
        client.setTimeout(2000);
        client.setMaxRetriesAndTimeout(0,2000);
        client.post(infurl, params, res_handler);
    }

}
