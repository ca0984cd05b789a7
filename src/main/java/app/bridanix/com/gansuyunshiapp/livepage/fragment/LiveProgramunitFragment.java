/*
 * Loads a program schedule for the pid passed in the fragment arguments and shows it as two lists:
 * day labels in weeklist and that day's program entries in unitlist. One request fills resmap,
 * which maps each day label to its entry array, and the week click listener later reads from it.
 * StaticStrings.live_type decides four things: which endpoint is queried, which day is shown
 * first, whether entries that have already ended are dropped, and which row is scrolled to. Call
 * setHandler before the response arrives, because the handler is handed to each entry adapter only
 * when that adapter is built.
 */
package app.bridanix.com.gansuyunshiapp.livepage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.livepage.adapter.LiveUnitListAdapter;
import app.bridanix.com.gansuyunshiapp.livepage.adapter.WeekListAdapter;
import app.bridanix.com.gansuyunshiapp.utils.DateUtil;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class LiveProgramunitFragment extends Fragment {
    private View rootView;
    private ListView weeklist;
    private ListView unitlist;
    private Handler handler;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    /**
     * Day label to that day's entries, filled only by a successful schedule response. If two days
     * share a label, the later one overwrites the earlier in this map, while the weeks array still
     * lists both.
     */
    private HashMap<String, JSONArray> resmap = new HashMap<>();
    private JSONArray resarray;
    LiveUnitListAdapter liveUnitListAdapter;
    private LinearLayout topline;

    /**
     * The handler stored here reaches only the entry adapters built after this call; adapters that
     * already exist keep the handler they were given.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_live_programunit, container, false);
        weeklist = (ListView) rootView.findViewById(R.id.weeklist);
        unitlist = (ListView) rootView.findViewById(R.id.unitlist);
        topline = (LinearLayout) rootView.findViewById(R.id.topline);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry pid, surl and hurl. A fragment created without arguments throws
        // here, because getArguments() returns null.
        String pid = getArguments().getString("pid");
        String surl = getArguments().getString("surl");
        String hurl = getArguments().getString("hurl");
        // The request is sent only after onCreateView has bound the views that the callback fills.
        getSchedule(pid, surl, hurl);
    }

    private void getSchedule(final String pid, final String surl, final String hurl) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("pid", pid);
        // Besides pid, each request sends the shared cid from StaticStrings.
        extras.put("cid", StaticStrings.getuicid);
        String suri = "program/queryProgramTable";
        // Mode "2" reads the history table; every other mode uses the current program table.
        if (StaticStrings.live_type.equals("2")) {
            suri = "program/queryProgramHistoryTable";
        }
        httpRequestUtils.post_req(suri, extras, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject resobj = JSON.parseObject(new String(responseBody));
                // A status other than "200" silently leaves the lists unset; a response without
                // "status" throws here. A fragment already gone (the player was left) takes nothing.
                if (resobj.getString("status").equals("200") && getContext() != null) {
                    resarray = resobj.getJSONArray("data");
                    // weeks keeps the server's order, so a position in the week adapter maps
                    // straight back to a key of resmap in the click listener.
                    final String[] weeks = new String[resarray.size()];

                    for (int i = 0; i < resarray.size(); i++) {
                        JSONObject weekobj = (JSONObject) resarray.get(i);
                        String week_str = weekobj.getString("week");
                        weeks[i] = weekobj.getString("week");
                        JSONArray array2 = weekobj.getJSONArray("data");
                        resmap.put(week_str, array2);
                    }

                    final WeekListAdapter weekListAdapter = new WeekListAdapter(getContext(), weeks);
                    if (StaticStrings.live_type.equals("2")) {
                        weekListAdapter.setCurrentPos(0);
                    } else {
                        weekListAdapter.setCurrentPos(0);
                    }
                    topline.setVisibility(View.VISIBLE);
                    weeklist.setAdapter(weekListAdapter);

                    // In live mode the first day shown is the entry keyed by this literal label.
                    // If no day has that label, unitarray is null and the entry list is left
                    // without an adapter.
                    JSONArray unitarray = resmap.get("今天");

                    if (StaticStrings.live_type.equals("2")) {
                        // In history mode the first day shown is the entry keyed by today's date
                        // in DateUtil's Md form.
                        unitarray = resmap.get(DateUtil.getCurrentDate_Md());
                    }
                    if(StaticStrings.live_type.equals("1") && unitarray != null){
                        JSONArray array2 = new JSONArray();
                        for (int i = 0; i < unitarray.size(); i++) {
                            JSONObject unitobj = (JSONObject) unitarray.get(i);
                            String endtime_str = unitobj.getString("endTime");
                            // Entries whose endTime sorts before the current timestamp are
                            // dropped. An entry that ends exactly now compares as 0 and is kept.
                            // The test is a plain string comparison, so it follows time order only
                            // when both strings share one fixed-width format. An entry without
                            // endTime throws.
                            if (DateUtil.getCurrentTimeStamp().compareTo(endtime_str) > 0) {
                                continue;
                            }
                            array2.add(unitobj);
                        }
                        unitarray = array2;
                    }

                    if (unitarray != null) {
                        final LiveUnitListAdapter unitListadapter = new LiveUnitListAdapter(getContext(), unitarray, handler, pid, surl, hurl, unitlist);
                        unitlist.setAdapter(unitListadapter);
                        if (StaticStrings.live_type.equals("2")) {
                            unitlist.setSelection(0);
                        } else {
                            // In live mode the list opens on the program airing now; if nothing is
                            // airing, it opens on the first row.
                            unitlist.setSelection(getCurrentLivePos(unitarray));
                        }
                    }

                    // The listener is set only after a successful response, so taps made before
                    // that do nothing.
                    weeklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String week_str = weeks[position];
                            JSONArray unitarray = resmap.get(week_str);
                            // A day with no entries shows a toast and returns early, so the
                            // highlighted day and the shown entries stay as they were.
                            if (unitarray == null || unitarray.size() == 0) {
                                Toast.makeText(getActivity(), "暂未获取到节目表,请稍后再试", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (StaticStrings.live_type.equals("1")) {
                                JSONArray array2 = new JSONArray();
                                for (int i = 0; i < unitarray.size(); i++) {
                                    JSONObject unitobj = (JSONObject) unitarray.get(i);
                                    String endtime_str = unitobj.getString("endTime");
                                    if (DateUtil.getCurrentTimeStamp().compareTo(endtime_str) > 0) {
                                        continue;
                                    }
                                    array2.add(unitobj);
                                }
                                final LiveUnitListAdapter unitListadapter2 = new LiveUnitListAdapter(getContext(), array2, handler, pid, surl, hurl, unitlist);
                                unitlist.setAdapter(unitListadapter2);
                                // unitarray is swapped for the filtered copy so that
                                // getCurrentLivePos counts positions in the same array the new
                                // adapter shows.
                                unitarray = array2;
                            } else {
                                final LiveUnitListAdapter unitListadapter2 = new LiveUnitListAdapter(getContext(), unitarray, handler, pid, surl, hurl, unitlist);
                                unitlist.setAdapter(unitListadapter2);
                            }

                            if (StaticStrings.live_type.equals("2")) {
                                unitlist.setSelection(0);
                            } else {
                                unitlist.setSelection(getCurrentLivePos(unitarray));
                            }
                            // The highlight moves only after the entry list has been replaced,
                            // then notifyDataSetChanged redraws the day list.
                            weekListAdapter.setCurrentPos(position);
                            weekListAdapter.notifyDataSetChanged();

                        }
                    });

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Returns the index of the first entry that matches the mode, and 0 if none does. Mode "1"
     * needs startTime <= now <= endTime, compared as strings and inclusive at both ends; mode "2"
     * needs a non-empty micro_pic. Example: in mode "1" with now inside only the second entry's
     * window, the result is 1. Any other mode always gives 0. An entry without micro_pic throws in
     * mode "2".
     */
    private int getCurrentLivePos(JSONArray unitarray) {

        for (int i = 0; i < unitarray.size(); i++) {
            JSONObject unitobj = unitarray.getJSONObject(i);
            String starttime_str = unitobj.getString("startTime");
            String endtime_str = unitobj.getString("endTime");
            // The current timestamp is read again for each entry, so a long list could straddle a
            // minute or second boundary.
            String currenttimestamp = DateUtil.getCurrentTimeStamp();
            // The empty branches fall through to return i; only the final else skips the entry.
            if (StaticStrings.live_type.equals("1") && endtime_str.compareTo(currenttimestamp) >= 0 && starttime_str.compareTo(currenttimestamp) <= 0) {
            } else if (StaticStrings.live_type.equals("2") && unitobj.getString("micro_pic").length() > 0) {
            } else {
                continue;
            }
            return i;
        }
        return 0;
    }


}
