/*
 * Builds a landing page hosted by MainActivity: a pull-to-refresh screen with a grid of shortcuts,
 * an image carousel, a scrolling line of live channels, two featured video tiles and a tabbed
 * pager of item pages. onCreateView wires the views and listeners, then starts three asynchronous
 * requests through HttpRequestUtils whose success callbacks fill the carousel, the text line and
 * the video tiles by finding views in rootview. The live-channel array is kept in a field so that
 * a later tap on the text line can find the tapped entry by position. The pager page last reported
 * while scrolling is also kept, so that search text can be forwarded to its handler. Scan results
 * come back through onActivityResult and are opened in the web view only when they are http or
 * https links.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.LoginActivity;
import app.bridanix.com.gansuyunshiapp.MainActivity;
import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.ScanActivity;
import app.bridanix.com.gansuyunshiapp.VideoPlayerActivity;
import app.bridanix.com.gansuyunshiapp.bandcard.ChargeActivity;
import app.bridanix.com.gansuyunshiapp.commonviews.MessageActivity;
import app.bridanix.com.gansuyunshiapp.commonviews.WebviewActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.DangjActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.FaultReportActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.PackageOrderActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.ReportSuccessActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.adapter.FragmentAdapter;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;
import app.bridanix.com.gansuyunshiapp.videopage.activity.MoviePlayerActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.superluo.textbannerlibrary.ITextBannerItemClickListener;
import com.superluo.textbannerlibrary.TextBannerView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnBannerListener so the carousel reports taps back through OnBannerClick.
 */
public class IndexFragment extends Fragment implements OnBannerListener {
    /**
     * Inflated layout kept after onCreateView so the asynchronous response callbacks can find
     * their views in it; the requests are started only after it is assigned.
     */
    private View rootview;
    /**
     * Shortcut grid cells; each one used here is looked up and given a click handler in
     * initMenuButtonRedirect.
     */
    private LinearLayout faultreport, tel, productpay, memberteach, tvliberary, happyfamily, scanshop, tvpay, todayLine;
    private LinearLayout scanbutton, right_headlayout;
    private EditText keywords;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * One request helper shared by every request this fragment makes.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private Banner banner;
    private ArrayList<String> list_path;
    private ArrayList<String> list_title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    /**
     * Request code passed to requestPermissions when asking for the phone-call permission.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private static String POSITION;
    private ScrollView scrollView;
    private TextView more;
    /**
     * Pager page last reported by onPageScrolled; it stays null until the pager reports its first
     * scroll, and the search watcher sends its text to this page's handler.
     */
    private ItemFragment currentItem;
    /**
     * Live-channel entries from the last successful getLiveList response; the text line's click
     * handler indexes it by the tapped position, which lines up because the displayed list is
     * built from it one entry per index.
     */
    private JSONArray liveresarray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_index, container, false);
        // The shortcut grid is wired first, from the same freshly inflated root view.
        initMenuButtonRedirect(rootview);
        pullToRefreshLayout = (PullToRefreshLayout) rootview.findViewById(R.id.pulltorefresh);
        scrollView = (ScrollView) rootview.findViewById(R.id.scrollView);
        // Only pull-down refresh is used; loading more at the bottom is switched off, so loadMore
        // below stays empty.
        pullToRefreshLayout.setCanLoadMore(false);
        keywords = (EditText) rootview.findViewById(R.id.keywords);
        scanbutton = (LinearLayout) rootview.findViewById(R.id.scanbutton);
        right_headlayout = (LinearLayout) rootview.findViewById(R.id.right_headlayout);
        scanbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                // Request code 1 is the code that onActivityResult checks before handling the
                // scanned text.
                startActivityForResult(intent, 1);
            }
        });
        right_headlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
        keywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1,
                                          int i2) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the box, sends the whole current text to the
                // current pager page as the obj of a Message; if currentItem is still null or any
                // step throws, the catch drops it and nothing is sent.
                try {
                    Log.e("输入结束执行该方法", "输入结束");
                    String path = keywords.getText().toString();
                    scrollView.fullScroll(400);
                    Message mess = new Message();
                    mess.obj = path;
                    currentItem.handler.sendMessage(mess);
                } catch (Exception ex) {

                }

            }
        });
        tabLayout = (TabLayout) rootview.findViewById(R.id.tl_tab);
        viewPager = (ViewPager) rootview.findViewById(R.id.vp_content);
        // Keeps one page on each side of the visible one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        more = (TextView) rootview.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on MainActivity being the host; selecting item 1 of its bottom
                // navigation switches the app to that section.
                MainActivity rootActivity = (MainActivity) getActivity();
                //将默认选中跳到TAB 1
                rootActivity.navigation.setSelectedItemId(rootActivity.navigation.getMenu().getItem(1).getItemId());

            }
        });

        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager is used because the pager's pages are nested inside this
        // fragment.
        adapter = new FragmentAdapter(fm, this.getContext());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled fires repeatedly during a swipe with the index of the leftmost
                // visible page, so currentItem follows that page, not only the page that ends up
                // selected.
                currentItem = adapter.getOneFragment(i);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // setupWithViewPager creates the tabs from the adapter, so the custom tab views below can
        // only be set after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Each tab gets the custom view that the adapter builds for the same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // The rebuild waits 2000 ms on a Handler bound to the calling thread's looper, and
                // the spinner is closed only after refresh returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // getActivity() returns null if the fragment is detached during the 2 s
                        // delay, and then nothing is rebuilt; the cast assumes this fragment is
                        // always hosted by MainActivity.
                        MainActivity rootActivity = (MainActivity) getActivity();
                        if (rootActivity == null) {
                            return;
                        }
                        rootActivity.refresh();
                        pullToRefreshLayout.finishRefresh();
                    }

                }, 2000);
            }

            @Override
            public void loadMore() {

            }
        });
        // The three loads run asynchronously and may finish in any order; each callback touches
        // only its own views. This catch covers exceptions thrown while starting the requests, not
        // those raised inside the callbacks.
        try {
            getLiveList();
            getAdList();
            getVideoList();
        } catch (Exception ex) {
        }
        return rootview;
    }

    /**
     * Looks up eight shortcut cells in the given view and attaches one click handler to each.
     * Three open WebviewActivity with a fixed address and title, three check the stored user id
     * first, one places a phone call and one opens DangjActivity.
     */
    private void initMenuButtonRedirect(View view) {
        tvpay = (LinearLayout) view.findViewById(R.id.tvpay);
        faultreport = (LinearLayout) view.findViewById(R.id.faultreport);
        tel = (LinearLayout) view.findViewById(R.id.tel);
        productpay = (LinearLayout) view.findViewById(R.id.productpay);
        memberteach = (LinearLayout) view.findViewById(R.id.memberteach);
        tvliberary = (LinearLayout) view.findViewById(R.id.tvliberary);
        happyfamily = (LinearLayout) view.findViewById(R.id.happyfamily);
        scanshop = (LinearLayout) view.findViewById(R.id.scanshop);
        memberteach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DangjActivity.class);
                getActivity().startActivity(intent);
            }
        });
        tvliberary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                // The address goes in the payBaseUrl extra and the heading in title; the other web
                // shortcuts and onActivityResult use the same two keys.
                intent.putExtra("payBaseUrl", "http://library.example:8021/catalog.html?time=1594485883000");
                intent.putExtra("title", "书香陇原");
                getActivity().startActivity(intent);
            }
        });
        happyfamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("payBaseUrl", "https://www.iqiyi.com");
                intent.putExtra("title", "小果点播");
                getActivity().startActivity(intent);
            }
        });
        scanshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("payBaseUrl", "https://files.example/img/userfiles/medicalHtml/medical-h5/index.html");
                intent.putExtra("title", "智慧医疗");
                getActivity().startActivity(intent);
            }
        });
        tvpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty stored user id the login page opens instead of the charge page.
                if (StaticStrings.getUser_id(getActivity()).equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ChargeActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });
        faultreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StaticStrings.getUser_id(getActivity()).equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    // The logged-in path opens no page directly; getFaultDetail chooses the page
                    // after asking the server.
                    getFaultDetail();
                }
            }
        });
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 CALL_PHONE is a runtime permission, so it is checked before dialing;
                // below that it is granted at install, and the call is placed straight away.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (ContextCompat.checkSelfPermission(getActivity(), str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            ActivityCompat.requestPermissions(getActivity(), permissions, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                        } else {
                            Toast.makeText(getActivity(), "权限已申请", Toast.LENGTH_SHORT).show();
                            // ACTION_CALL dials at once without the dialer's confirmation step,
                            // which is why it needs CALL_PHONE.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:55555");
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:55555");
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });

        productpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same login gate as the charge shortcut, but it leads to the package order page.
                if (StaticStrings.getUser_id(getActivity()).equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PackageOrderActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks the server for the current user's fault records and picks one of two pages from the
     * answer: the report form when data is absent, otherwise the report success page. A non-200
     * status or a failed request opens nothing.
     */
    private void getFaultDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", StaticStrings.getUser_id(getActivity()));
        httpRequestUtils.post_req("/fault/getfaultlistbycustomer", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // a fragment detached by then has no activity to open a page from
                if (getActivity() == null) {
                    return;
                }
                // status is compared as text; fastjson's getString turns a numeric 200 into the
                // string 200, so either form matches.
                JSONObject json = JSON.parseObject(new String(bytes));
                if (json.getString("status").equals("200")) {
                    // Both a missing data key and a JSON null give null from getString; the text
                    // comparison also catches data sent as the string null.
                    if (json.getString("data") == null || json.getString("data").equals("null")) {
                        //无数据
                        Intent intent = new Intent(getActivity(), FaultReportActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ReportSuccessActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Configures the carousel with the given image URLs and starts auto-play, reusing the banner
     * view found in the given root on each call.
     */
    private void initView(final View view, ArrayList<String> list) {
        banner = (Banner) view.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        //设置指示器位置，banner设置方法全部调用完毕时最后调用
        banner.setIndicatorGravity(6).setOnBannerListener(this).start();

    }

    /**
     * Fills the scrolling text line with one string per live channel; a tap opens
     * VideoPlayerActivity with that channel's stream fields, read from liveresarray at the same
     * position.
     */
    private void initTextScroll(final View view, List<String> list) {
        TextBannerView mTextBannerView = (TextBannerView) view.findViewById(R.id.tv_banner);
        mTextBannerView.setDatas(list);
        mTextBannerView.setItemOnClickListener(new ITextBannerItemClickListener() {
            @Override
            public void onItemClick(String data, int position) {
                Log.i("点击了：", String.valueOf(position) + ">>" + data);
                // position indexes liveresarray directly, which works because getLiveList assigns
                // liveresarray and builds this list from it, in the same order, before calling
                // here.
                JSONObject responseObj = (JSONObject) liveresarray.get(position);
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                // The extras carry surl, hurl, the program id and the channel name, the last under
                // the key chanelname as spelled.
                intent.putExtra("surl", responseObj.getString("surl"));
                intent.putExtra("hurl", responseObj.getString("hurl"));
                intent.putExtra("pid", responseObj.getString("programId"));
                intent.putExtra("chanelname", responseObj.getString("channelName"));
                startActivity(intent);
            }
        });
    }


    /**
     * Adapter that lets the carousel load each image through Glide; the carousel hands back the
     * URL strings from getAdList as Object, hence the cast.
     */
    private class MyLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * Carousel taps are only logged with their position; no page is opened.
     */
    @Override
    public void OnBannerClick(int position) {
        Log.i("tag", "你点了第" + position + "张轮播图");
    }

    /**
     * Requests ads of type 2 and, when the data array is non-empty, passes their imgurl values to
     * initView in order. An empty array, a non-200 status or a failed request leaves the carousel
     * unset.
     */
    private void getAdList() {
        final Map<String, String> params1 = new HashMap<>();
        params1.put("type", "2");
        httpRequestUtils.post_req("ad/getadlist", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject json = JSON.parseObject(new String(bytes));
                if (json.getString("status").equals("200")) {
                    JSONArray array = json.getJSONArray("data");
                    //轮播图
                    if (array.size() > 0) {
                        ArrayList<String> arrayList = new ArrayList<String>();
                        for (int j = 0; j < array.size(); j++) {
                            JSONObject responseObj = array.getJSONObject(j);
                            arrayList.add(responseObj.getString("imgurl"));
                        }
                        initView(rootview, arrayList);

                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });

    }

    /**
     * Requests ads of type 4 from the same endpoint as the carousel and uses the first two entries
     * to fill the two video tiles. The views are looked up before the request so the callback can
     * capture them.
     */
    private void getVideoList() {
        final Map<String, String> params1 = new HashMap<>();
        params1.put("type", "4");
        ImageView liveimg1 = (ImageView) rootview.findViewById(R.id.liveimg1);
        ImageView liveimg2 = (ImageView) rootview.findViewById(R.id.liveimg2);
        TextView livetext1 = (TextView) rootview.findViewById(R.id.livetext1);
        TextView livetext2 = (TextView) rootview.findViewById(R.id.livetext2);

        httpRequestUtils.post_req("ad/getadlist", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = JSON.parseObject(new String(bytes));
                    if (json.getString("status").equals("200")) {
                        JSONArray array = json.getJSONArray("data");
                        if (array.size() > 0) {
                            // Only j equal to 0 or 1 touches a tile; any later entries are parsed
                            // but not shown.
                            for (int j = 0; j < array.size(); j++) {
                                JSONObject responseObj = array.getJSONObject(j);
                                String img = responseObj.getString("imgurl");
                                // title holds "videoTitle&imageUrl"
                                String[] title = responseObj.getString("title").split("&");
                                String videotitle = title[0];
                                // A title without an ampersand leaves a one-element array, so
                                // title[1] throws; the catch below then ends the whole loop and
                                // any tile not yet filled stays empty. Example: News&pic gives the
                                // text News and the image pic.
                                String imageUrl = title[1];
                                if (j == 0) {
                                    livetext1.setText(videotitle);
                                    // The tile image comes from the second part of the title,
                                    // while imgurl is passed to the player as its id.
                                    ImageLoader.getInstance().displayImage(imageUrl, liveimg1);
                                    liveimg1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getActivity(), MoviePlayerActivity.class);
                                            intent.putExtra("id", img);
                                            // Both tiles open the player with the same fixed
                                            // column id.
                                            intent.putExtra("columnid", "103");
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }
                                if (j == 1) {
                                    ImageLoader.getInstance().displayImage(imageUrl, liveimg2);
                                    livetext2.setText(videotitle);
                                    liveimg2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getActivity(), MoviePlayerActivity.class);
                                            intent.putExtra("id", img);
                                            intent.putExtra("columnid", "103");
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }


                            }


                        }

                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });

    }

    /**
     * Requests live programs of type 1, stores the array in liveresarray and passes initTextScroll
     * one line per entry, made of the channel name, two spaces and the program name; channel A
     * with program B gives the line A  B.
     */
    private void getLiveList() {
        final Map<String, String> params1 = new HashMap<>();
        params1.put("type", "1");
        httpRequestUtils.post_req("program/querLiveList", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject json = JSON.parseObject(new String(bytes));
                // Any successful response closes the pull-to-refresh spinner, even when status is
                // not 200; a failed request leaves closing it to the refresh handler's own
                // finishRefresh call.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
                if (json.getString("status").equals("200")) {
                    liveresarray = json.getJSONArray("data");
                    List<String> list = new ArrayList<>();
                    for (int j = 0; j < liveresarray.size(); j++) {
                        JSONObject responseObj = (JSONObject) liveresarray.get(j);
                        list.add(responseObj.getString("channelName") + "  " + responseObj.getString("programName"));
                    }
                    initTextScroll(rootview, list);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });

    }

    /**
     * Handles only request code 1, from the scan button. With result code 1 the scanned text is
     * read from the result extra and opened in the web view if it is an http or https link; any
     * other text, code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    String result = data.getStringExtra("result");
                    if (isWebUrl(result)) {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("payBaseUrl", result);
                        startActivity(intent);
                    }
                }
        }

    }

    /**
     * Accepts a string only when its trimmed form parses to the http or https scheme, ignoring
     * case. Text starting HTTPS: with spaces around it gives true, a tel: link gives false, and a
     * plain word has no scheme, so getScheme returns null and both equalsIgnoreCase checks return
     * false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
