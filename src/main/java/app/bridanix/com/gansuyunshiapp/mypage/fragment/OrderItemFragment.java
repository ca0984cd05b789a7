/*
 * Shows a paged list of the user's orders for one paytype value, using an OrderListAdapter inside
 * a pull-to-refresh layout. newInstance stores that value under "TAG", and onActivityCreated reads
 * it into state and asks for page one. The refresh and load-more callbacks reset or advance
 * pageindex before asking again. Every successful response is appended to the shared resarray, so
 * refresh has to clear it first.
 */
package app.bridanix.com.gansuyunshiapp.mypage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.mypage.adapter.OrderListAdapter;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class OrderItemFragment extends Fragment {

    private HttpRequestUtils httpRequestUtils=new HttpRequestUtils();
    /**
     * Holds every order received so far across pages; the adapter is built on this same array and
     * is handed it again after each append.
     */
    private JSONArray resarray=new JSONArray();
    OrderListAdapter adapter=null;
    private String state;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * pageindex starts at 1 and is sent as text, with the fixed pagesize of 20, on every request.
     */
    private int pageindex=1,pagesize=20;
    public OrderItemFragment() {
    }

    /**
     * onActivityCreated reads "TAG" back through getArguments, so a fragment made with the bare
     * constructor has no arguments there to read.
     */
    public static OrderItemFragment newInstance(String str) {
        Bundle args = new Bundle();
        args.putString("TAG", str);
        OrderItemFragment ff = new OrderItemFragment();
        ff.setArguments(args);
        return ff;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_item_fragment_layout, container, false);
        ListView datalist=(ListView)rootView.findViewById(R.id.datalist);
        adapter=new OrderListAdapter(getContext(),resarray);
        datalist.setAdapter(adapter);
        /**=====================================================================================================刷新*/
        //刷新
         pullToRefreshLayout=(PullToRefreshLayout)rootView.findViewById(R.id.pulltorefresh);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {

                // Clearing before the request keeps the list from doubling, because onSuccess
                // appends to resarray instead of replacing it.
                pageindex=1;resarray.clear();
                adapter.notifyDataSetChanged();
                getProgramList(state);
            }
            @Override
            public void loadMore() {
                // A failed request steps this back, e.g. 2 becomes 3 and then 2 again, so the next
                // pull asks for page 3 once more.
                pageindex++;
                getProgramList(state);
            }
        });
        /**=====================================================================================================刷新*/

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so adapter and pullToRefreshLayout already exist when the first
        // response touches them.
        state=this.getArguments().getString("TAG");
        getProgramList(state);

    }
    /**
     *
     * 获取数据
     * */
    private void getProgramList(String stateid){

            HashMap<String,String> valmap=new HashMap<String,String>();
            valmap.put("paytype",stateid);
        valmap.put("userid",StaticStrings.getUser_id(getActivity()));
        valmap.put("pageindex",""+pageindex);
        valmap.put("pagesize",""+pagesize);
            httpRequestUtils.post_req("tvcard/getorderlist",valmap,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String str=new String(responseBody);
                    JSONObject jsonObject= JSON.parseObject(str);
                    // Status is compared as the string "200"; any other status leaves the list
                    // unchanged but still stops the spinner below.
                    if (jsonObject.getString("status").equals("200")){
                        //获取到的数据
                        JSONArray resdata=jsonObject.getJSONArray("data");
                        resarray.addAll(resdata);
                        adapter.setData(resarray);
                        adapter.notifyDataSetChanged();
                    }
                    // Both finish calls run whichever gesture started the request, so whichever
                    // spinner is running is stopped.
                    pullToRefreshLayout.finishRefresh();
                    pullToRefreshLayout.finishLoadMore();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // the page that failed is asked for again by the next load-more
                    if (pageindex > 1) pageindex--;
                    pullToRefreshLayout.finishRefresh();
                    pullToRefreshLayout.finishLoadMore();
                }
            });
    }

}
