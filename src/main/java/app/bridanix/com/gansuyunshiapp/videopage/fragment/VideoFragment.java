/*
 * Shows a tabbed pager of video categories fetched from the server, with a filter button that
 * opens a filter screen for the current category. onCreateView binds the views, wires the button
 * and the pager listener, then posts a request for the top categories. The success handler stores
 * the returned array and builds the adapter and tabs from it. The shared epgcolumnid field is
 * written by that handler and by the scroll listener and read when the button is tapped, so the
 * filter screen receives whichever id was set last.
 */
package app.bridanix.com.gansuyunshiapp.videopage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.videopage.activity.FilterCenterActivity;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.VideoFragmentAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class VideoFragment extends Fragment {
    private VideoFragmentAdapter videoFragmentAdapter;
    private View rootview;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView rightImg;
    private TextView right_text;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private FragmentManager fm = null;
    /**
     * Holds the server's data array; stays null until the request succeeds, and pager positions
     * index straight into it.
     */
    private JSONArray categoryList;
    /**
     * Category id passed to the filter screen; starts empty, is set from the first category on
     * success, then follows scrolled-to pages other than the first.
     */
    private String epgcolumnid = "";
    private LinearLayout right_headlayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_video, container, false);

        tabLayout = (TabLayout) rootview.findViewById(R.id.tl_tab);
        viewPager = (ViewPager) rootview.findViewById(R.id.vp_content);
        rightImg = (ImageView) rootview.findViewById(R.id.right_img);
        right_text = (TextView) rootview.findViewById(R.id.right_text);
        rightImg.setImageResource(R.drawable.filter_white);
        right_text.setText("筛选");
        right_headlayout = (LinearLayout) rootview.findViewById(R.id.right_headlayout);
        right_headlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent filterCenterIntent = new Intent(getContext(), FilterCenterActivity.class);
                // Sends the id current at tap time, not one captured when the listener was
                // created.
                filterCenterIntent.putExtra("epgcolumnid", epgcolumnid);
                startActivity(filterCenterIntent);
            }
        });
        // The pages are fragments nested inside this one, so the adapter gets the child manager.
        fm = getChildFragmentManager();

        // Hidden at start because the pager opens on position 0, where the filter is never shown.
        right_headlayout.setVisibility(View.INVISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag with the leftmost visible page
                // index, so visibility and the id change while swiping, not only when a page
                // settles.
                if (position == 0) {
                    right_headlayout.setVisibility(View.INVISIBLE);
                } else {
                    // Position matches the array index because the adapter is built from this same
                    // array.
                    JSONObject item = categoryList.getJSONObject(position);
                    epgcolumnid = item.getString("epgcolumnid");
                    right_headlayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getCategoryList();

        return rootview;
    }

    private void getCategoryList() {
        HashMap<String, String> postParams = new HashMap<String, String>();
        httpRequestUtils.post_req("video/gettopcategory", postParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                JSONObject resultObj = JSON.parseObject(new String(responseBody));
                // Success is judged by the body's status field read as text and compared with
                // "200", not by the HTTP code.
                Boolean booRet = resultObj.getString("status").equals("200");
                if (booRet) {
                    JSONArray dataArr = resultObj.getJSONArray("data");
                    categoryList = dataArr;
                    // Seeds the id from entry 0 before any scroll event has set it.
                    epgcolumnid = categoryList.getJSONObject(0).getString("epgcolumnid");
                    videoFragmentAdapter = new VideoFragmentAdapter(fm, getContext(), dataArr);
                    viewPager.setAdapter(videoFragmentAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    for (int i1 = 0; i1 < tabLayout.getTabCount(); i1++) {
                        // Runs after setupWithViewPager, which recreates the tabs from the
                        // adapter, so setting the custom views earlier would lose them.
                        tabLayout.getTabAt(i1).setCustomView(videoFragmentAdapter.getTabView(i1));
                    }
                } else {
                    // A parsed reply with a status other than 200 shows the same error as a
                    // network failure and leaves the pager without an adapter.
                    Toast.makeText(getContext(), "获取分类出错", Toast.LENGTH_LONG).show();
                }
            }

            // A network failure leaves the pager empty and shows the error toast.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getContext(), "获取分类出错", Toast.LENGTH_LONG).show();
            }
        });
    }
}
