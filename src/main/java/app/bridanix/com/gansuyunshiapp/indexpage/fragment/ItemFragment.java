/*
 * Shows one tab's list of today's programs and filters it by search text. newInstance stores the
 * tab number in the arguments. onCreateView creates the handler, and onActivityCreated reads the
 * tab number and posts the request. A successful response sets both resarray and a new adapter.
 * After that, text sent to the handler in msg.obj narrows the list by program or channel name, and
 * empty text restores the full list. Messages can only be handled once onCreateView has created
 * the handler.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.indexpage.adapter.ProgramListAdapter;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class ItemFragment extends Fragment {


    /**
     * The tab number goes into the arguments Bundle under "TAG", so onActivityCreated can read it
     * back even after the framework recreates the fragment.
     */
    public static ItemFragment newInstance(int tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("TAG", tag);
        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The tab number from the arguments, used both as the label suffix and as the "type" request
     * parameter.
     */
    private int pagerCount;

    /**
     * Holds the full, unfiltered list from the last successful response. Each search filters this
     * array rather than the adapter's current rows, so searching "新闻" and then "新" does not narrow
     * an already narrowed list.
     */
    private JSONArray resarray;



    private HttpRequestUtils httpRequestUtils=new HttpRequestUtils();
    private ProgramListAdapter adapter;
    /**
     * Public so other code can post search text to it. It is null until onCreateView has run.
     */
    public Handler handler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        handler	= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str = msg.obj.toString();
                // resarray and adapter are set together by a successful load; before that there
                // is nothing to filter.
                if (resarray == null) {
                    return;
                }
                JSONArray datatem=resarray;

                if(null!=str&&str.length()>0){
                    // Substring matching keeps an item if either name contains the text. For
                    // example, "体育" matches a channelName of "CCTV体育".
                    JSONArray newdata=new JSONArray();
                    for(int i=0;i<datatem.size();i++){

                        JSONObject obj=datatem.getJSONObject(i);
                        String programName = obj.getString("programName");
                        String channelName = obj.getString("channelName");
                        if(programName.contains(str)||channelName.contains(str)){
                            newdata.add(obj);
                        }
                    }
                    // The adapter gets a new array and resarray stays whole, so clearing the
                    // search can restore every item.
                    adapter.setmDatas(newdata);
                    adapter.notifyDataSetChanged();
                }else{
                    adapter.setmDatas(resarray);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        pagerCount = bundle.getInt("TAG");
        TextView tvItem = (TextView) getView().findViewById(R.id.tvItem);
        tvItem.setText("ITEM"+pagerCount);

        // The tab number is sent as its decimal string, so tab 2 becomes type "2".
        getProgramList( pagerCount+"");


    }


    private void getProgramList(String type) {
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("type",type);
        params.put("cid", StaticStrings.getuicid);
        httpRequestUtils.post_req("program/querTodayCenterList", params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform's default charset.
                String str = new String(bytes);

                JSONObject joo= JSON.parseObject(str);
                String code=joo.getString("status");
                // Any other status, or a failed request, leaves the previous list as it was.
                // getView() is read when the response arrives: a view destroyed by then takes nothing
                if(code.equals("200") && getView() != null){
                    resarray = joo.getJSONArray("data");
                    ListView programlist=(ListView) getView().findViewById(R.id.programlist);
                    // A new adapter is built on every successful load, which replaces the one the
                    // search handler updates.
                    adapter = new ProgramListAdapter(getContext(),resarray);
                    programlist.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {}

        });
    }

}
