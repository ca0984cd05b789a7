/*
 * Shows the channels that can be played back. Creating the view wires the row click and posts to
 * program/querBackLiveList with no parameters. A reply with status "200" puts its data array into
 * a LiveBackProgramListAdapter along with today's date as yyyy-MM-dd; any other status shows the
 * reply's "messsage" text as a toast. A tap takes that row's JSON object from the adapter and
 * opens VideoPlayerActivity with the row's surl, hurl and pid, and with its tvname under the key
 * "chanelname".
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
import app.bridanix.com.gansuyunshiapp.livepage.adapter.LiveBackProgramListAdapter;
import app.bridanix.com.gansuyunshiapp.utils.DateUtil;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 回看页：可回看的频道列表，点击频道进入播放页选择回看节目。
 */
public class BackLiveFragment extends Fragment {

    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private ListView backlivelist;
    /**
     * Set only in the success callback; row clicks read their objects from it, and the list has no
     * rows to tap before then.
     */
    private LiveBackProgramListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_live, container, false);
        backlivelist = (ListView) view.findViewById(R.id.backlivelist);
        backlivelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is an element of the reply's data array, so the cast holds and the
                // fields read below come straight from the server's row.
                JSONObject obj = (JSONObject) adapter.getItem(position);
                Intent playchannel = new Intent(getContext(), VideoPlayerActivity.class);
                playchannel.putExtra("surl", obj.getString("surl"));
                playchannel.putExtra("hurl", obj.getString("hurl"));
                playchannel.putExtra("pid", obj.getString("pid"));
                playchannel.putExtra("chanelname", obj.getString("tvname"));
                startActivity(playchannel);
            }
        });
        // The request runs asynchronously, so the view is returned empty and the list is filled
        // when the reply arrives.
        getBackLiveList();
        return view;
    }

    /**
     * 获取可回看的频道
     */
    private void getBackLiveList() {
        HashMap<String, String> map = new HashMap<String, String>();
        httpRequestUtils.post_req("program/querBackLiveList", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject joo = JSON.parseObject(new String(bytes));
                if (joo.getString("status").equals("200")) {
                    JSONArray resarray = joo.getJSONArray("data");
                    adapter = new LiveBackProgramListAdapter(getContext(), resarray, DateUtil.getCurrentDate());
                    backlivelist.setAdapter(adapter);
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
