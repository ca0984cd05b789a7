/*
 * Runs a product-ordering screen. onCreate starts two requests, one for the user's cards and one
 * for an ad image, and the card response decides whether the rest of the screen is built. Once
 * cards exist, initProductList wires four category tabs. A tab click asks the server whether the
 * selected card may use that category; if so, the tab is highlighted, its products load into a
 * horizontal list and the buy mode is set. The card list, the product responses and the static
 * handler write the shared selection fields (price, pname, productid, productUnit, isTaocan,
 * current_cardobj), and the buy button reads them.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.LoginSuccessActivity;
import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.bandcard.PayConfirmActivity;
import app.bridanix.com.gansuyunshiapp.bandcard.adapter.CardListAdapter;
import app.bridanix.com.gansuyunshiapp.commonviews.PayWebviewActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.adapter.PackageListAdapter;
import app.bridanix.com.gansuyunshiapp.indexpage.dialog.ProductDetailsDialog;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageOrderActivity extends AppCompatActivity{

    /**
     * Sets up only the header, the back button, the ad image and the card list here. The tab views
     * and the buy button are bound later in initProductList, which runs only after the card
     * response reports at least one card.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce);


        // Created before any request starts because the card request's failure path and the
        // product list adapter both post to it. Message 273 must carry a product JSONObject in
        // obj, which becomes the current selection; message 2457 reports a network failure and
        // closes the screen.
        handler=new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==273){
                    JSONObject product=(JSONObject)msg.obj;
                    // Overwrites the default chosen by getProductList (its first product), so a
                    // later buy uses the product from this message instead.
                    price=product.getString("productPrice");
                    pname=product.getString("productName");
                    productid=product.getString("productId");
                    productUnit=product.getString("productUnit2");

                    // The selection above is already stored before the dialog opens, so closing
                    // the dialog does not undo it.
                    clickDialogIos(product.getString("produceDetail"));
                }
                if(msg.what==2457){
                    Toast.makeText(PackageOrderActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };

        TextView title=(TextView)findViewById(R.id.head_title);

        title.setText("产品订购");
        LinearLayout back=(LinearLayout)findViewById(R.id.back);

        // Two indicator bars under the product list; only the scroll listener in initProductList
        // recolors them.
        location1=(LinearLayout)findViewById(R.id.location1);
        location2=(LinearLayout)findViewById(R.id.location2);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adimg=(ImageView)findViewById(R.id.adimg);
        cardlist=(ListView)findViewById(R.id.cardlist);
        // Both calls are asynchronous and return at once; the card response, not this method, goes
        // on to build the tabs and the buy button.
        getCardList();
        getAdList();
    }
    /**
     * Used with paths relative to its own base address; create_order uses a separate
     * AsyncHttpClient with a full address instead.
     */
    private  HttpRequestUtils  httpRequestUtils=new HttpRequestUtils();
     /**
      * Static, so it holds the handler of the most recently created instance of this screen;
      * getCardList and getAdList post to it, and each product list adapter is given it.
      */
     public  static Handler  handler;

    /**
     * Shows the product detail text in a dialog whose back button only dismisses it; nothing in
     * the selection changes here.
     */
    public void clickDialogIos(String productDetail){

        final ProductDetailsDialog dialog = new ProductDetailsDialog(this, R.style.customDialog, R.layout.product_detail_dialog_layout);
        dialog.show();
        TextView details=(TextView)dialog.findViewById(R.id.details);
        details.setText(productDetail);

        Button back=(Button)dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }



    private CardListAdapter cardListAdapter;

    private ImageView adimg;
    private ListView cardlist;

    private RecyclerView productList;
    private FrameLayout biaoqingLayout;
    private FrameLayout kuandaiLayout;
    private FrameLayout ganxiaoguo;
    LinearLayout ganxiaoguo_line,ganxiaoguo_line1;
    TextView ganxiaoguo_title;

    private FrameLayout gaoqingLayout;
    private Button addcard;
    private Button buy;
    /**
     * The selected card as a map of string fields copied from the card response. It is null until
     * that response arrives, then holds the first card, then whichever row is picked in cardlist.
     */
    private HashMap<String,String> current_cardobj;


    LinearLayout line1,line11,line2,line22,line3,line33;
    TextView title1,title2,title3;



    /**
     * The current product selection. An empty productid means nothing is selected, and the buy
     * button rejects that case.
     */
    private String price="";
    private String pname="";
    private String productid="";
    private String productUnit="";

    /**
     * True after the 套餐 or 甘小果 tab is accepted, false after 产品 or 宽带. The buy button uses it to
     * choose between the confirmation screen and a direct order.
     */
    private boolean isTaocan=false;

    /**
     * Written on every tab click before the server answers, so it names the last tab clicked even
     * when the server declines that tab.
     */
    private String CurrentType="";


/**
 * Indicator bars: the scroll listener colors location1 for the start of the list and location2 for
 * its end.
 */
private LinearLayout location1,location2;

    //显示甘小果
    private void ganxiaoguoSelect(){
        // Each of the four select methods highlights one tab. Its title turns #5291ff and the
        // others turn #999999. For each tab pair, the plain layout (line1, line2, line3,
        // ganxiaoguo_line) shows only for the selected tab, and its partner shows for the rest.
        ganxiaoguo_title.setTextColor(Color.parseColor("#5291ff"));
        title1.setTextColor(Color.parseColor("#999999"));
        title2.setTextColor(Color.parseColor("#999999"));
        title3.setTextColor(Color.parseColor("#999999"));

        ganxiaoguo_title.getPaint().setFakeBoldText(true);
        title2.getPaint().setFakeBoldText(false);


        // Selected state for the ganxiaoguo tab: ganxiaoguo_line is shown and ganxiaoguo_line1 is
        // hidden; the three other pairs take the opposite.
        ganxiaoguo_line.setVisibility(View.VISIBLE);
        ganxiaoguo_line1.setVisibility(View.GONE);

        line1.setVisibility(View.GONE);
        line11.setVisibility(View.VISIBLE);

        line2.setVisibility(View.GONE);
        line22.setVisibility(View.VISIBLE);
        line3.setVisibility(View.GONE);
        line33.setVisibility(View.VISIBLE);

    }
    private void biaoqingSelect(){
        // Highlights the title1 tab; line1 becomes visible and every other tab shows its
        // unselected layout.
        title1.setTextColor(Color.parseColor("#5291ff"));
        title2.setTextColor(Color.parseColor("#999999"));
        ganxiaoguo_title.setTextColor(Color.parseColor("#999999"));
        title3.setTextColor(Color.parseColor("#999999"));

        title1.getPaint().setFakeBoldText(true);
        title2.getPaint().setFakeBoldText(false);

        line1.setVisibility(View.VISIBLE);
        line11.setVisibility(View.GONE);

        line2.setVisibility(View.GONE);
        line22.setVisibility(View.VISIBLE);
        line3.setVisibility(View.GONE);
        line33.setVisibility(View.VISIBLE);


        ganxiaoguo_line.setVisibility(View.GONE);
        ganxiaoguo_line1.setVisibility(View.VISIBLE);
    }

    //显示高清
    private void gaoqingSelect(){
        // Highlights the title2 tab, which getProductType selects when the 套餐 category is
        // accepted.
        title2.setTextColor(Color.parseColor("#5291ff"));
        ganxiaoguo_title.setTextColor(Color.parseColor("#999999"));
        title1.setTextColor(Color.parseColor("#999999"));
        title3.setTextColor(Color.parseColor("#999999"));

        title2.getPaint().setFakeBoldText(true);
        title1.getPaint().setFakeBoldText(false);

        line1.setVisibility(View.GONE);
        line11.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line22.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line33.setVisibility(View.VISIBLE);


        ganxiaoguo_line.setVisibility(View.GONE);
        ganxiaoguo_line1.setVisibility(View.VISIBLE);
    }

    //宽带
    private void kuandaiSelect(){
        // Highlights the title3 tab, which getProductType selects when the 宽带 category is
        // accepted.
        title2.setTextColor(Color.parseColor("#999999"));
        title1.setTextColor(Color.parseColor("#999999"));
        ganxiaoguo_title.setTextColor(Color.parseColor("#999999"));
        title3.setTextColor(Color.parseColor("#5291ff"));

        title3.getPaint().setFakeBoldText(true);
        title2.getPaint().setFakeBoldText(false);
        title1.getPaint().setFakeBoldText(false);


        line1.setVisibility(View.GONE);
        line11.setVisibility(View.VISIBLE);
        line2.setVisibility(View.GONE);
        line22.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        line33.setVisibility(View.GONE);

        ganxiaoguo_line.setVisibility(View.GONE);
        ganxiaoguo_line1.setVisibility(View.VISIBLE);
    }

    //初始化界面
    private void initProductList(){

        // Runs only from the card response after at least one card arrived, so current_cardobj is
        // already set when any tab listener below reads it.
        productList=(RecyclerView)findViewById(R.id.totalorder);
        ganxiaoguo=(FrameLayout)findViewById(R.id.ganxiaoguo);
        biaoqingLayout=(FrameLayout)findViewById(R.id.biaoqing);
        gaoqingLayout=(FrameLayout)findViewById(R.id.gaoqing);
        kuandaiLayout=(FrameLayout)findViewById(R.id.kaundai);
        buy=(Button)findViewById(R.id.buy);

        ganxiaoguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CurrentType="甘小果";
                // Each tab sends its label and the selected card's subscriber id to
                // getProductType. The highlight, product list and buy mode change only if the
                // server answers true.
                getProductType("甘小果",current_cardobj.get("subscriberid"));


            }
        });


        biaoqingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CurrentType="产品";
                getProductType("产品",current_cardobj.get("subscriberid"));
            }
        });


        gaoqingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CurrentType="套餐";
                getProductType("套餐",current_cardobj.get("subscriberid"));
            }
        });

        kuandaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentType="宽带";
                getProductType("宽带",current_cardobj.get("subscriberid"));
            }
        });

        addcard=(Button)findViewById(R.id.addcard);


        // The addcard button is relabelled here and, on this screen, only closes it.
        addcard.setText("取消");
        addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        title1=(TextView)findViewById(R.id.title1);
        title2=(TextView)findViewById(R.id.title2);
        title3=(TextView)findViewById(R.id.title3);
        ganxiaoguo_title=(TextView)findViewById(R.id.ganxiaoguo_title);

        line1=(LinearLayout)findViewById(R.id.line1);
        line11=(LinearLayout)findViewById(R.id.line11);
        line2=(LinearLayout)findViewById(R.id.line2);
        line22=(LinearLayout)findViewById(R.id.line22);
        line3=(LinearLayout)findViewById(R.id.line3);
        line33=(LinearLayout)findViewById(R.id.line33);

        ganxiaoguo_line=(LinearLayout)findViewById(R.id.ganxiaoguo_line);
        ganxiaoguo_line1=(LinearLayout)findViewById(R.id.ganxiaoguo_line2);


        // Horizontal orientation is what makes the dx sign in onScrolled mean left or right.
        LinearLayoutManager layoutManager=new LinearLayoutManager(PackageOrderActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productList.setLayoutManager(layoutManager);




        // When scrolling stops, recolors the two indicator bars to show whether the list rests at
        // its end or near its start.
        productList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers the direction of the last scroll step, because onScrollStateChanged
            // receives no direction.
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager  manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的itemPosition
                    int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();


                    int itemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向右滚动
                    if (lastItemPosition == (itemCount -1) && isSlidingToLast) {
                        Log.i(">>>>>","底部"+lastItemPosition);

                        location2.setBackgroundColor(Color.parseColor("#5291ff"));
                        location1.setBackgroundColor(Color.parseColor("#999999"));
                    }else {
                        // Example: scrolling back left until positions 0 to 2 show gives 2 <= 2,
                        // so location1 turns blue. A stop at 3 or 4 short of the end changes
                        // neither bar. When no item is fully visible the result is
                        // RecyclerView.NO_POSITION, which is -1 and also turns location1 blue.
                        if(lastItemPosition<=2){
                            location1.setBackgroundColor(Color.parseColor("#5291ff"));
                            location2.setBackgroundColor(Color.parseColor("#999999"));
                        }

                    }

                    Log.i(">>>>>",""+lastItemPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dx means the content moved toward the end of the list.
                if (dx > 0) {
                    // 大于0表示正在向右滚动
                    isSlidingToLast = true;

                } else {
                    isSlidingToLast = false;
                }
            }
        });


        // Buying needs both a product and a card. The isTaocan flag set by the last accepted tab
        // decides whether to book through PayConfirmActivity or to create a paid order at once.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // productid is empty after a category returns no products, and before any list has
                // loaded.
                if(productid.length()<=0||current_cardobj==null){

                    Toast.makeText(PackageOrderActivity.this,"未选择套餐或者卡号",Toast.LENGTH_SHORT).show();
                    return;
                }

                String subscribd=current_cardobj.get("subscriberid");
                if(isTaocan){
                    // The booking path sends no request itself; it hands the card owner's details
                    // and the product to PayConfirmActivity.
                    Intent intent=new Intent(PackageOrderActivity.this, PayConfirmActivity.class);
                    intent.putExtra("cardnum",current_cardobj.get("cardNum").toString());
                    intent.putExtra("proName",pname);
                    intent.putExtra("priceName",price);
                    intent.putExtra("userName",current_cardobj.get("userName").toString());
                    intent.putExtra("phoneName",current_cardobj.get("phoneNum").toString());
                    intent.putExtra("addressName",current_cardobj.get("deviceAddress").toString());
                    intent.putExtra("produceId",productid);
                    intent.putExtra("subscribd",subscribd);
                    startActivity(intent);
                }else{


                    // Order length in months: a productUnit2 equal to 年 gives "12"; any other
                    // unit, including null-free strings such as 月, gives "1".
                    String month="1";
                    if(productUnit.equals("年")){
                        month="12";
                    }

                    create_order(StaticStrings.getUser_id(PackageOrderActivity.this),current_cardobj.get("subscriberid"),productid,month);
                }


            }
        });
        // Simulates a click on the first tab, so the screen opens on that category's products when
        // the server allows it. If the server declines, no tab is highlighted yet.
        ganxiaoguo.performClick();

    }





    //获取产品列表
    private void getProductList(String type,final String subscriberId){

        // Loads one category's products into productList with a fresh adapter each time, and
        // defaults the selection to the first product.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("typename",type);
        map.put("subscriberId",subscriberId);

        httpRequestUtils.post_req("tvcard/getproductlist", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // status is compared as the string "200"; any other status leaves the list and the
                // selection as they were.
                JSONObject obj= JSON.parseObject(new String(responseBody));
                if(obj.getString("status").equals("200")){
                    JSONObject obj1= obj.getJSONObject("data");

                    // The product array is nested one level down, as data.data.
                    JSONArray products=obj1.getJSONArray("data");

                    // The adapter is given the static handler, which is the route by which message
                    // 273 can replace the default selection below.
                    PackageListAdapter productListAdapter=new PackageListAdapter(products,PackageOrderActivity.this,handler);
                    productList.setAdapter(productListAdapter);

                    // Cleared before the size check. Example: a category that returns an empty
                    // array leaves productid "" while price, pname and productUnit keep old
                    // values, and the buy button then refuses.
                    productid="";
                    if(products.size()>0){

                        JSONObject object=products.getJSONObject(0);
                        price=object.getString("productPrice");
                        pname=object.getString("productName");
                        productid=object.getString("productId");
                        productUnit=object.getString("productUnit2");

                    }

                }
            }
            // A failed request is ignored, so the previous list and selection stay on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Asks the ifPromiseUser endpoint whether the selected card may use the given category, and
     * switches the screen to that category only on a true answer.
     */
    private void getProductType(final String type,String subscriberId){

        try{

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("subscriberId",subscriberId);
            // Reads the card number from current_cardobj, so a card must be selected before this
            // runs.
            map.put("cardnum",current_cardobj.get("cardNum").toString());
            map.put("type",type);

            httpRequestUtils.post_req("tvcard/ifPromiseUser", map, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    JSONObject obj= JSON.parseObject(new String(responseBody));
                    if(obj.getString("status").equals("200")){
                        // data is read as a string and matched against "true"; any other value,
                        // including "false", leaves the current tab, list and buy label unchanged.
                        String jsonData= obj.getString("data");



                        // 套餐 and 甘小果 load their products with an empty subscriber id and switch to
                        // booking mode. 产品 and 宽带 pass the card's subscriber id and switch to
                        // direct payment.
                        if(type.equals("套餐")){
                            if(jsonData.equals("true")){
                                //高清
                                gaoqingSelect();
                                getProductList("套餐","");
                                isTaocan=true;
                                buy.setText("预约安装");
                            }
                        }
                        if(type.equals("甘小果")){
                            if(jsonData.equals("true")){
                                ganxiaoguoSelect();
                                getProductList("甘小果","");
                                isTaocan=true;
                                buy.setText("预约安装");
                            }
                        }

                        if(type.equals("产品")){
                            if(jsonData.equals("true")){
                                //标清
                                biaoqingSelect();
                                getProductList("产品",current_cardobj.get("subscriberid"));
                                isTaocan=false;
                                buy.setText("确认支付");

                            }
                        }
                        if(type.equals("宽带")){
                            if(jsonData.equals("true")){
                                kuandaiSelect();
                                getProductList("宽带",current_cardobj.get("subscriberid"));
                                isTaocan=false;
                                buy.setText("确认支付");
                            }
                        }


                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }catch (Exception e){

        }


    }


    /**
     * Fetches the user's cards and fills cardlist. An empty result sends the user to
     * LoginSuccessActivity; otherwise the first card is selected and initProductList runs.
     */
    private  void getCardList(){

        // Final so the item listener below can look up the picked row by position in the same list
        // the adapter shows.
        final List<HashMap<String, String>> resListMap = new ArrayList<HashMap<String, String>>();

        String userId=StaticStrings.getUser_id(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid",userId);
        httpRequestUtils.post_req("tvcard/queryCardListByUserid", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONObject obj= JSON.parseObject(new String(responseBody));
                if(obj.getString("status").equals("200")){
                    JSONArray cards=obj.getJSONArray("data");
                    for (int i=0;i<cards.size();i++){
                        JSONObject cardJson=(JSONObject) cards.get(i);

                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("cardNum",cardJson.getString("cardNum"));

                        map.put("cardId",cardJson.getString("cardId"));
                        map.put("subscriberid",cardJson.getString("subscriberid"));
                        map.put("userName",cardJson.getString("userName"));
                        map.put("phoneNum",cardJson.getString("phoneNum"));
                        map.put("deviceAddress",cardJson.getString("deviceAddress"));
                        map.put("cardType",cardJson.getString("cardType"));

                        // The first card becomes the default selection, so the tab listeners and
                        // the buy button have a card without any row being tapped.
                        if(i==0){
                            //存默认卡的数据
                            current_cardobj=map;

                        }

                        resListMap.add(map);
                    }

                    cardListAdapter=new CardListAdapter(PackageOrderActivity.this,resListMap);
                    cardlist.setAdapter(cardListAdapter);

                    cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Switching cards replaces current_cardobj but keeps the previous
                            // product selection until the next category response.
                            current_cardobj=resListMap.get(position);

                            cardListAdapter.setSelectnum(position);
                            cardListAdapter.notifyDataSetChanged();

                            // After a card change, re-queries the 套餐 tab for the new card,
                            // whichever tab was active before.
                            gaoqingLayout.performClick();
                        }
                    });

                    //判断卡列表是否成功
                    if(cards.size()==0){

                        Intent intent=new Intent(PackageOrderActivity.this, LoginSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    }else if(cards.size()>0){
                        initProductList();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Routes the failure through the handler as message 2457, which shows a toast and
                // closes the screen.
                handler.sendEmptyMessage(2457);
            }
        });
    }

    //产品订购
    private void create_order(String userid,String subscriberId,String productBossid,String month){
        // Uses its own client and a full address instead of httpRequestUtils, so this request
        // alone does not go through the shared helper.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params =new RequestParams();

        params.put("userid",userid);
        params.put("subscriberId",subscriberId);
        params.put("productBossid",productBossid);
        params.put("month",month);
        params.put("cardnum",current_cardobj.get("cardNum").toString());
        // Also sends the OS name and push id held in StaticStrings.
        params.put("ostype", StaticStrings.osname);
        params.put("pushid",StaticStrings.getuicid);

        client.post("http://www.app-host.example:18009//tvcard/renew_product", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject obj= JSON.parseObject(new String(responseBody));
                if(obj.getString("status").equals("200")){

                    // Chooses the next screen by isTaocan as it stands when the response arrives.
                    if(isTaocan){
                        Intent intent=new Intent(PackageOrderActivity.this,ReportSuccessActivity.class);
                        startActivity(intent);
                    }else{

                        // The payment screen needs the server's orderId, together with the product
                        // name, price and card number from the current selection.
                        JSONObject data =obj.getJSONObject("data");


                        Intent intent=new Intent(PackageOrderActivity.this, PayWebviewActivity.class);
                        String orderid=data.getString("orderId");

                        intent.putExtra("pname",pname);
                        intent.putExtra("price",price);
                        intent.putExtra("orderid",orderid);
                        intent.putExtra("cardNum",current_cardobj.get("cardNum"));

                        startActivity(intent);
                    }

                }else{
                    // On a non-200 status, shows the server text stored under the key messsage and
                    // stays on this screen.
                    Toast.makeText(PackageOrderActivity.this,obj.getString("messsage"),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows a toast here. Unlike the card request, it does not
                // close the screen.
                Toast.makeText(PackageOrderActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }

        });


    }


    /**
     * Requests the ad list with type "3" and shows only the first entry's imgurl in adimg through
     * the global ImageLoader. An empty list, a non-200 status or a failure leaves adimg unchanged.
     */
    private void getAdList(){

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type","3");
        httpRequestUtils.post_req("ad/getadlist", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject obj= JSON.parseObject(new String(responseBody));
                if(obj.getString("status").equals("200")){
                    JSONArray ads=obj.getJSONArray("data");
                    if(ads.size()>0){
                        JSONObject adJsonObject=ads.getJSONObject(0);
                        String imgurl=adJsonObject.getString("imgurl");
                        ImageLoader.getInstance().displayImage(imgurl,adimg);
                        handler.sendMessageDelayed(new Message(),3000);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
