/*
 * Builds the live page's category tabs. Creating the view posts to program/querLiveTypeList. On
 * status "200" the data array goes to a LiveFragmentAdapter and the ViewPager takes that adapter.
 * The TabLayout is then bound to the pager as scrollable tabs, and each tab gets the adapter's
 * custom view for the same index. Another status shows the reply's "messsage" text, and a failed
 * request shows a fixed network-error toast.
 */
package app.bridanix.com.gansuyunshiapp.livepage.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.livepage.adapter.LiveFragmentAdapter;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 直播页：按直播分类显示标签，每个分类一页频道列表。
 */
public class LiveIndexFragment extends Fragment {
    private View rootview;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LiveFragmentAdapter adapter;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_live_index, container, false);
        tabLayout = (TabLayout) rootview.findViewById(R.id.livetab);
        viewPager = (ViewPager) rootview.findViewById(R.id.livepager);
        getLiveTypeList();
        return rootview;
    }

    /**
     * 获取直播分类，用分类建立标签和页面
     */
    private void getLiveTypeList() {
        HashMap<String, String> map = new HashMap<String, String>();
        httpRequestUtils.post_req("program/querLiveTypeList", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                JSONObject resultObj = JSON.parseObject(new String(responseBody));
                if (resultObj.getString("status").equals("200")) {
                    JSONArray dataArr = resultObj.getJSONArray("data");
                    // The pages are fragments inside this one, so they are managed by the child
                    // fragment manager rather than the activity's.
                    adapter = new LiveFragmentAdapter(getChildFragmentManager(), getContext(), dataArr);
                    viewPager.setAdapter(adapter);
                    // Binding creates one tab per adapter page, which is why the loop below can
                    // use the same index for tab and page.
                    tabLayout.setupWithViewPager(viewPager);
                    // Scrollable tabs keep their natural width, so any number of categories fits
                    // in one row.
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    // 自定义标签须在 setupWithViewPager 之后设置
                    for (int i1 = 0; i1 < tabLayout.getTabCount(); i1++) {
                        tabLayout.getTabAt(i1).setCustomView(adapter.getTabView(i1));
                    }
                } else {
                    Toast.makeText(getContext(), resultObj.getString("messsage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Shown for any failure, whatever the status or cause.
                Toast.makeText(getContext(), "获取直播分类失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
