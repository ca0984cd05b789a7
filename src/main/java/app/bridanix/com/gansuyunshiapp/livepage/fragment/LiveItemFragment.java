/*
 * Shows the channels of one live category. The fragment is made with newInstance, which stores the
 * category id in its arguments. Creating the view posts that id as "type" to program/querLiveList;
 * on status "200" it fills the list through a LiveProgramListAdapter, otherwise it toasts the
 * reply's "messsage". A tapped row opens VideoPlayerActivity with the same extra keys
 * BackLiveFragment uses, but filled from this reply's fields: programId goes under "pid" and
 * channelName under "chanelname".
 */
package app.bridanix.com.gansuyunshiapp.livepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.VideoPlayerActivity;
import app.bridanix.com.gansuyunshiapp.livepage.adapter.LiveProgramListAdapter;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 一个直播分类的频道列表，点击频道进入播放页。
 */
public class LiveItemFragment extends Fragment {

    /**
     * Arguments are kept in a Bundle so the id survives when the system re-creates the fragment
     * with its no-argument constructor.
     */
    public static LiveItemFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        LiveItemFragment fragment = new LiveItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private ListView livelist;
    private LiveProgramListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_item, container, false);
        livelist = (ListView) view.findViewById(R.id.livelist);
        livelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = (JSONObject) adapter.getItem(position);
                Intent playchannel = new Intent(getContext(), VideoPlayerActivity.class);
                playchannel.putExtra("surl", obj.getString("surl"));
                playchannel.putExtra("hurl", obj.getString("hurl"));
                // Live rows carry programId and channelName where the back-live rows carry pid and
                // tvname; the intent keys stay the same either way.
                playchannel.putExtra("pid", obj.getString("programId"));
                playchannel.putExtra("chanelname", obj.getString("channelName"));
                startActivity(playchannel);
            }
        });
        // getArguments is only filled when the fragment came from newInstance; otherwise this line
        // throws a NullPointerException.
        getLiveList(getArguments().getString("id"));
        return view;
    }

    /**
     * 获取该分类下的频道及正在播出的节目
     */
    private void getLiveList(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        httpRequestUtils.post_req("program/querLiveList", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject joo = JSON.parseObject(new String(bytes));
                if (joo.getString("status").equals("200")) {
                    JSONArray resarray = joo.getJSONArray("data");
                    // A new adapter replaces the field on each reply, and clicks always read from
                    // the latest one.
                    adapter = new LiveProgramListAdapter(getContext(), resarray);
                    livelist.setAdapter(adapter);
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
