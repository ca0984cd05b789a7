/*
 * Shows one on-demand category's home page as a list of sections. newInstance stores the category
 * id and epgcolumnid in the fragment's arguments. Creating the view posts both to
 * video/gethomepage. On status "200" the data array goes to a new VideoHomePageAdapter on the
 * list; other statuses show the reply's "messsage" text as a toast.
 */
package app.bridanix.com.gansuyunshiapp.videopage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.VideoHomePageAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 一个点播分类的首页：分栏目显示影片。
 */
public class VideoItemFragment extends Fragment {

    /**
     * Both values go in the arguments Bundle, which the system keeps when it re-creates the
     * fragment; a fragment built without this method has no arguments for onCreateView to read.
     */
    public static VideoItemFragment newInstance(String id, String epgcolumnid) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("epgcolumnid", epgcolumnid);
        VideoItemFragment fragment = new VideoItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private ListView homepagelist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_item, container, false);
        homepagelist = (ListView) view.findViewById(R.id.homepagelist);
        // The request is asynchronous, so the empty view is returned first and the list fills when
        // the reply arrives.
        getHomePage(getArguments().getString("id"), getArguments().getString("epgcolumnid"));
        return view;
    }

    /**
     * 获取该分类首页的各个栏目
     */
    private void getHomePage(String id, String epgcolumnid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("epgcolumnid", epgcolumnid);
        httpRequestUtils.post_req("video/gethomepage", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject joo = JSON.parseObject(new String(bytes));
                if (joo.getString("status").equals("200")) {
                    JSONArray resarray = joo.getJSONArray("data");
                    // The adapter is not kept in a field; each reply builds a fresh one.
                    homepagelist.setAdapter(new VideoHomePageAdapter(getContext(), resarray));
                } else {
                    Toast.makeText(getContext(), joo.getString("messsage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
