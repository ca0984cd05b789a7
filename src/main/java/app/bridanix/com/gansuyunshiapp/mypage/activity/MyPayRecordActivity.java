/*
 * Shows the current user's payment records in a list backed by resListMap, an ArrayList the
 * adapter is built with and is given again after each page. The first page is fetched in onCreate.
 * Pull-to-refresh empties the list and fetches page 1 again. Load-more is disabled, so pageIndex
 * never moves past 1.
 */
package app.bridanix.com.gansuyunshiapp.mypage.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.mypage.adapter.MyPayRecordListAdapter;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPayRecordActivity extends AppCompatActivity {

    private LinearLayout back;
    private TextView title;

    private ListView cardlist;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    private MyPayRecordListAdapter payRecordListAdapter;

    private int pageIndex = 1;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Each row maps a response field name to its string value; the adapter works on this list.
     */
    private List<HashMap<String, String>> resListMap = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payrecord);

        cardlist = (ListView) findViewById(R.id.cardlist);
        payRecordListAdapter = new MyPayRecordListAdapter(this, resListMap);
        cardlist.setAdapter(payRecordListAdapter);

        title = (TextView) findViewById(R.id.head_title);
        title.setText("缴费记录");

        // Fetches page 1 as soon as the screen is created.
        getPayRecordList();

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pulltorefresh);
        // With load-more off, the loadMore callback below is left empty, and only refresh ever
        // issues requests.
        pullToRefreshLayout.setCanLoadMore(false);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // The list is cleared and the adapter told before the request, so the old rows
                // vanish at once instead of being doubled when page 1 is appended again.
                pageIndex = 1;
                resListMap.clear();
                payRecordListAdapter.notifyDataSetChanged();
                getPayRecordList();
                // The refresh indicator is closed right away, not when the response arrives.
                pullToRefreshLayout.finishRefresh();
            }

            @Override
            public void loadMore() {
            }
        });

    }

    /**
     * Appends the rows of page pageIndex to resListMap, which the adapter also holds. A failure
     * shows a toast.
     */
    private void getPayRecordList(){

        HashMap<String, String> extras = new HashMap<>();
        extras.put("userid", StaticStrings.getUser_id(this));
        // paytype "1" filters the orders. pageindex and pagesize go as strings, ten rows per page.
        extras.put("paytype","1");
        extras.put("pageindex",""+pageIndex);
        extras.put("pagesize","10");
        httpRequestUtils.post_req("tvcard/getorderlist", extras, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONObject resobj = JSON.parseObject(new String(responseBody));
                // A status other than "200" leaves the list as it was and shows nothing; a
                // response without status throws.
                if (resobj.getString("status").equals("200")) {
                    JSONArray datas = resobj.getJSONArray("data");
                    for (int i = 0; i < datas.size(); i++) {
                        JSONObject item = (JSONObject) datas.get(i);
                        HashMap<String, String> itemobj = new HashMap<>();
                        // Fields missing from an order are stored as null values and not skipped.
                        itemobj.put("orderNum", item.getString("orderNum"));
                        itemobj.put("orderDesc", item.getString("orderDesc"));
                        itemobj.put("orderTime", item.getString("orderTime"));
                        itemobj.put("payPrice", item.getString("payPrice"));
                        itemobj.put("payState", item.getString("payState"));
                        itemobj.put("paychanneltype", item.getString("paychanneltype"));
                        itemobj.put("billkey", item.getString("billkey"));
                        resListMap.add(itemobj);
                    }
                    // resListMap is passed back in, the same list the adapter was built with, and
                    // the adapter then redraws.
                    payRecordListAdapter.setData(resListMap);
                    payRecordListAdapter.notifyDataSetChanged();
                    pullToRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MyPayRecordActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
            });
        }


}
