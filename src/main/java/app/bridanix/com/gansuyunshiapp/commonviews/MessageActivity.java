/*
 * Message centre. When the screen opens, it posts the saved user id and StaticStrings.getuicid (as
 * cid) to user/getmessagelist. If the status is "200", each element of the data array becomes one
 * row of title, content and time in a SimpleAdapter. Any other status shows a toast with the
 * server message. A network failure is ignored and the list stays empty.
 */
package app.bridanix.com.gansuyunshiapp.commonviews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息中心：用户的消息列表
 */
public class MessageActivity extends AppCompatActivity {
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private ListView messagelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("消息中心");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messagelist = (ListView) findViewById(R.id.messagelist);
        getMessageList();
    }

    private void getMessageList() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The user id is read through the context-based getter, not through the static user_id
        // field.
        map.put("userid", StaticStrings.getUser_id(this));
        // The static value is read when the request is built; this screen never sets it.
        map.put("cid", StaticStrings.getuicid);
        httpRequestUtils.post_req("user/getmessagelist", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject obj = JSON.parseObject(new String(responseBody));
                if (obj.getString("status").equals("200")) {
                    JSONArray array = obj.getJSONArray("data");
                    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // An empty data array gives an empty list, and any field missing from an item
                    // is stored as null in that row.
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("title", item.getString("title"));
                        row.put("content", item.getString("content"));
                        row.put("time", item.getString("time"));
                        list.add(row);
                    }
                    // Keys and view ids are matched by position: "title" goes to R.id.title,
                    // "content" to R.id.content, "time" to R.id.time. Both arrays must keep the
                    // same order.
                    SimpleAdapter adapter = new SimpleAdapter(MessageActivity.this, list, R.layout.adapter_message_item,
                            new String[]{"title", "content", "time"}, new int[]{R.id.title, R.id.content, R.id.time});
                    messagelist.setAdapter(adapter);
                } else {
                    Toast.makeText(MessageActivity.this, obj.getString("messsage"), Toast.LENGTH_SHORT).show();
                }
            }

            // Failures give no feedback, and the ListView keeps no adapter.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
