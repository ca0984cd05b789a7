/*
 * Shows a grid of videos for one epgcolumnid, filtered by sort, area, category and year picked
 * from four horizontal lists. Each list is a filterItemAdapter over "type,label,value" strings and
 * reports picks through the shared handler. The handler stores the value, swaps in an empty grid
 * adapter, resets to page one and calls getList. getList posts the filters and page to
 * video/filtercenter and passes the returned list to the grid adapter. Pull-down refresh is off;
 * pulling up asks for the next page, and a failed request steps the page back.
 */
package app.bridanix.com.gansuyunshiapp.videopage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.filterItemAdapter;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.filterResultItemAdapter;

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

public class FilterCenterActivity extends AppCompatActivity {
    private RecyclerView totalorder,languageorder,categoryorder,yearorder;
    private GridView videogrid;
    private filterResultItemAdapter gridadapter;
    /**
     * Empty until an item is picked, so the first request sends all four filters as empty strings.
     */
    private String sort="",area="",category="",year="";
    private int pageIndex=1;
    private PullToRefreshLayout pullToRefreshLayout;
    private HttpRequestUtils httpRequestUtils=new HttpRequestUtils();
    /**
     * Replaced in onCreate by the "epgcolumnid" intent extra, which is null when that extra is
     * absent.
     */
    private String epgcolumnid="0";
    private Handler handler;
    private LinearLayout filterlayout;
    private int touchSlop;
    private int mLastFirstPostion;
    private int mLastFirstTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_center);
        epgcolumnid=getIntent().getStringExtra("epgcolumnid");
        // Built before initView because initView hands it to each filterItemAdapter; built after,
        // those adapters would get null.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is "type,value" sent by the filter item adapters
                if (msg.what==0x111){
                    String typedata=(String)msg.obj;
                    // The string needs a comma, since typelist[1] is read without a check;
                    // "year,2016" sets year to "2016", and a type matching none of the four
                    // changes no field but still reloads.
                    String[]typelist=typedata.split(",");
                    if (typelist[0].equals("sort")){
                        sort=typelist[1];
                    }
                    if (typelist[0].equals("area")){
                        area=typelist[1];
                    }
                    if (typelist[0].equals("category")){
                        category=typelist[1];
                    }
                    if (typelist[0].equals("year")){
                        year=typelist[1];
                    }
                    // A fresh empty adapter clears the old results at once, before the new request
                    // answers.
                    gridadapter=new filterResultItemAdapter(FilterCenterActivity.this,new JSONArray());
                    videogrid.setAdapter(gridadapter);
                    // A filter change restarts paging, so the new result set is read from its
                    // first page.
                    pageIndex=1;
                    getList(epgcolumnid);
                }
            }
        };
        initView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // The title and both title colours are set in code; white text shows whether the toolbar
        // is expanded or collapsed.
        collapsingToolbarLayout.setTitle(".");
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);

    }

    private void initView(){
        totalorder=(RecyclerView)findViewById(R.id.totalorder);
        languageorder=(RecyclerView)findViewById(R.id.languageorder);
        categoryorder=(RecyclerView)findViewById(R.id.categoryorder);
        yearorder=(RecyclerView)findViewById(R.id.yearorder);

        LinearLayoutManager totalManager=new LinearLayoutManager(this);
        totalManager.setOrientation(OrientationHelper.HORIZONTAL);
        totalorder.setLayoutManager(totalManager);

        LinearLayoutManager languageManager=new LinearLayoutManager(this);
        languageManager.setOrientation(OrientationHelper.HORIZONTAL);
        languageorder.setLayoutManager(languageManager);

        LinearLayoutManager categoryManager=new LinearLayoutManager(this);
        categoryManager.setOrientation(OrientationHelper.HORIZONTAL);
        categoryorder.setLayoutManager(categoryManager);

        LinearLayoutManager yearManager=new LinearLayoutManager(this);
        yearManager.setOrientation(OrientationHelper.HORIZONTAL);
        yearorder.setLayoutManager(yearManager);


        // In each entry the type names the field the handler sets; the value "0" belongs to the
        // first, catch-all option of each list.
        List<String> mytotaldatas=new ArrayList<>();
        mytotaldatas.add("sort,综合排序,0");
        mytotaldatas.add("sort,热播榜,popular");
        mytotaldatas.add("sort,人气榜,score");
        filterItemAdapter imtotaladapter=new filterItemAdapter(mytotaldatas,this,handler);
        totalorder.setAdapter(imtotaladapter);

        List<String> alllanguagedata=new ArrayList<>();
        alllanguagedata.add("area,全部地区,0");
        alllanguagedata.add("area,华语,zh");
        alllanguagedata.add("area,香港,zh_hk");
        alllanguagedata.add("area,美国,en");
        alllanguagedata.add("area,日本,ja");
        alllanguagedata.add("area,韩国,ko");
        alllanguagedata.add("area,日本,ja");

        filterItemAdapter languageadapter=new filterItemAdapter(alllanguagedata,this,handler);
        languageorder.setAdapter(languageadapter);

        List<String> allcategorydata=new ArrayList<>();
        allcategorydata.add("category,全部类型,0");
        allcategorydata.add("category,喜剧,喜剧");
        allcategorydata.add("category,悲剧,悲剧");
        allcategorydata.add("category,爱情,爱情");
        allcategorydata.add("category,科幻,科幻");
        allcategorydata.add("category,惊悚,惊悚");
        allcategorydata.add("category,恐怖,恐怖");

        filterItemAdapter categoryadapter=new filterItemAdapter(allcategorydata,this,handler);
        categoryorder.setAdapter(categoryadapter);

        List<String> allyear=new ArrayList<>();
        allyear.add("year,全部年份,0");
        allyear.add("year,2017,2017");
        allyear.add("year,2016,2016");
        allyear.add("year,2015,2015");
        allyear.add("year,2014,2014");
        allyear.add("year,2013,2013");
        allyear.add("year,2012,2012");
        allyear.add("year,2011,2011");
        allyear.add("year,2010,2010");

        filterItemAdapter yearadapter=new filterItemAdapter(allyear,this,handler);
        yearorder.setAdapter(yearadapter);

        videogrid=(GridView)findViewById(R.id.videogrid);
        gridadapter=new filterResultItemAdapter(this,new JSONArray());
        videogrid.setAdapter(gridadapter);
        pullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.pulltorefresh);
        // Pull-down is disabled; the refresh callback below loads nothing and only stops its
        // spinner after 2000 ms.
        pullToRefreshLayout.setCanRefresh(false);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        pullToRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                // Advances before requesting; onFailure steps it back, e.g. 2 to 3, failure, back
                // to 2, so the same page is asked for on the next pull.
                pageIndex++;
                getList(epgcolumnid);
            }
        });
        // The first load runs with empty filters and page 1, after the grid adapter and the
        // refresh layout exist, since the response handler uses both.
        getList(epgcolumnid);
    }

    /**
     * Sends the current filter fields and pageIndex, so callers set those first; epg comes in as
     * an argument, not from the field.
     */
    private void getList(String epg){
        HashMap<String,String> vmap=new HashMap<>();
        vmap.put("epgcolumnid",epg);
        vmap.put("sort",sort);
        vmap.put("area",area);
        vmap.put("category",category);
        vmap.put("year",year);
        vmap.put("pageindex",""+pageIndex);
        httpRequestUtils.post_req("video/filtercenter",vmap,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String backstr=new String(responseBody);
                JSONObject backjson= JSON.parseObject(backstr);
                if (backjson.getString("status").equals("200")){

                    // The rows sit under data.list; each response's list goes to setData, so what
                    // the grid keeps across pages depends on that adapter.
                    JSONArray videolist=backjson.getJSONObject("data").getJSONArray("list");
                    gridadapter.setData(videolist);
                    gridadapter.notifyDataSetChanged();
                }
                // Only finishLoadMore is needed, since pull-down refresh never starts a request
                // here.
                pullToRefreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // the page that failed is asked for again by the next load-more
                if (pageIndex > 1) pageIndex--;
                pullToRefreshLayout.finishLoadMore();
            }
        });

    }

}
