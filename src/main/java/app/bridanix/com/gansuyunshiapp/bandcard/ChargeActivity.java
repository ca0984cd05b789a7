/*
 * Lets the user choose one of their bound cards and a product for it, then creates a renewal order
 * and opens the payment web view. onCreate builds the message handler and calls initProductList,
 * which wires the views and calls getCardList. The card list response makes the first card current
 * and calls getProductList, which fills the horizontal product list and preselects its first item.
 * Product picks come back to this screen's handler and overwrite price, pname and productid. The
 * buy button reads those fields and current_cardobj and passes them to create_order, while
 * getAdList loads a banner image on its own.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import app.bridanix.com.gansuyunshiapp.bandcard.adapter.CardListAdapter;
import app.bridanix.com.gansuyunshiapp.bandcard.adapter.ProductListAdapter;
import app.bridanix.com.gansuyunshiapp.commonviews.PayWebviewActivity;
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

public class ChargeActivity extends AppCompatActivity {
    private RecyclerView productList;
    private CardListAdapter cardListAdapter;
    private ListView cardlist;
    private FrameLayout biaoqingLayout,gaoqingLayout;
    private Button addcard,buy;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    /**
     * The current product pick, all empty until a product response or pick arrives; buy checks
     * only productid, and a failed product request clears it so buy is refused again.
     */
    private String price = "",pname = "",productid = "";
    public static  Handler handler;
    // this screen's own handler: a later charge screen takes the static one over
    private Handler pickHandler;
    private ImageView adimg;
    /**
     * The selected card's fields as built in getCardList; null until a card list with at least one
     * entry arrives, and buy refuses to order while it is null.
     */
    private HashMap<String,String> current_cardobj;
    LinearLayout line1, line11, line2, line22;

    TextView title1, title2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        // Handles two message codes: 273 must carry a JSONObject with productPrice, productName
        // and productId, which replace the current pick; 2457 shows a network error toast and
        // closes the screen.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // a product was picked in the product list
                if(msg.what == 273){
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    price = jsonObject.getString("productPrice");
                    pname = jsonObject.getString("productName");
                    productid = jsonObject.getString("productId");
                }
                // Posted through pickHandler by getCardList when the card request fails.
                if(msg.what == 2457){
                Toast.makeText(ChargeActivity.this,"网络出现故障，请您稍后再试，谢谢！",Toast.LENGTH_SHORT).show();
                finish();
                }
            }
        };
        pickHandler = handler;
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("电视缴费");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adimg = (ImageView)findViewById(R.id.adimg);
        initProductList();
        getAdList();
    }
    /**
     * Highlights the first tab header in blue and bold, greys out the second, and shows line1 and
     * line22 while hiding line11 and line2; gaoqingSelect is the exact mirror.
     */
    private void biaoqingSelect() {
        title1.setTextColor(Color.parseColor("#5291ff"));
        title2.setTextColor(Color.parseColor("#999999"));
        title1.getPaint().setFakeBoldText(true);
        title2.getPaint().setFakeBoldText(false);
        line1.setVisibility(View.VISIBLE);
        line11.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line22.setVisibility(View.VISIBLE);
    }

    private void gaoqingSelect(){
        title2.setTextColor(Color.parseColor("#5291ff"));
        title1.setTextColor(Color.parseColor("#999999"));
        title2.getPaint().setFakeBoldText(true);
        title1.getPaint().setFakeBoldText(false);
        line1.setVisibility(View.GONE);
        line11.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line22.setVisibility(View.GONE);
    }


    /**
     * Finds the card list, product list, tab headers and underline views, sets a horizontal layout
     * for products, starts the card request and wires the add and buy buttons.
     */
    private void initProductList() {
        productList = (RecyclerView) this.findViewById(R.id.totalorder);
        cardlist = (ListView) this.findViewById(R.id.cardlist);
        biaoqingLayout = (FrameLayout) this.findViewById(R.id.biaoqing);
        gaoqingLayout = (FrameLayout) this.findViewById(R.id.gaoqing);
        addcard = (Button) this.findViewById(R.id.addcard);
        addcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeActivity.this,BandStep1Activity.class);
                startActivity(intent);
            }
        });
        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);

        line1 = (LinearLayout) findViewById(R.id.line1);
        line11 = (LinearLayout) findViewById(R.id.line11);
        line2 = (LinearLayout) findViewById(R.id.line2);
        line22 = (LinearLayout) findViewById(R.id.line22);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        productList.setLayoutManager(layoutManager);

        // The title and line lookups above must happen first, because the chain started here ends
        // in biaoqingSelect or gaoqingSelect, which use those views.
        getCardList();
        buy = (Button) this.findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a product and a card are needed; either one missing shows the same toast.
                if(productid.length() >0){
                    if(current_cardobj != null){
                        String subscriberid = current_cardobj.get("subscriberid");
                        create_order(StaticStrings.getUser_id(ChargeActivity.this),subscriberid, productid);
                    }else{
                        Toast.makeText(ChargeActivity.this,"未选择套餐或者卡号",Toast.LENGTH_SHORT).show();
                    }
                 }else{
                    Toast.makeText(ChargeActivity.this,"未选择套餐或者卡号",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads the products for one subscriber, highlights a tab and shows them in a new adapter on
     * each call.
     */
    private void getProductList(String typename,String subscriberid) {
        HashMap pp = new HashMap();
        pp.put("typename", typename);
        pp.put("subscriberId", subscriberid);
        httpRequestUtils.post_req("tvcard/getproductlist", pp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The highlighted tab follows the "type" field of the response, not the
                    // typename sent in the request.
                    if(jsonObject.getString("type").equals("高清")){
                        gaoqingSelect();
                    }else{
                        biaoqingSelect();
                    }
                    // The adapter gets pickHandler, so picks reach this screen's own handler even
                    // after another charge screen has replaced the static one.
                    ProductListAdapter productListAdapter = new ProductListAdapter(jsonArray,ChargeActivity.this,pickHandler);
                    productList.setAdapter(productListAdapter);
                    // The first product becomes the pick so buy works without a tap; an empty
                    // array leaves the previous price, pname and productid untouched.
                    if (jsonArray.size() > 0) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        price = jsonObject1.getString("productPrice");
                        pname = jsonObject1.getString("productName");
                        productid = jsonObject1.getString("productId");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                productid = "";
            }
        });
    }

    /**
     * Loads the user's cards into maps, makes the first one current and shows them all in a
     * CardListAdapter.
     */
    private void getCardList() {
        List resListMap = new ArrayList();

        HashMap pp = new HashMap();


        pp.put("userid", StaticStrings.getUser_id(this));

        httpRequestUtils.post_req("tvcard/queryCardListByUserid", pp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int k = 0; k < jsonArray.size(); k++) {
                        JSONObject object = (JSONObject) jsonArray.get(k);
                        HashMap userinfo = new HashMap();

                        userinfo.put("cardNum", object.getString("cardNum")); // 卡号
                        userinfo.put("cardId", object.getString("cardId"));
                        userinfo.put("subscriberid", object.getString("subscriberid"));
                        userinfo.put("userName", object.getString("userName"));
                        userinfo.put("phoneNum", object.getString("phoneNum"));
                        userinfo.put("deviceAddress", object.getString("deviceAddress"));
                        userinfo.put("cardType",object.getString("cardType"));
                        // Only the first card starts a product request, so each successful load
                        // sends exactly one such request.
                        if(k ==0){
                            current_cardobj = userinfo;
                            getProductList("标清",current_cardobj.get("subscriberid"));
                        }
                        resListMap.add(userinfo);
                    }
                    cardListAdapter = new CardListAdapter(ChargeActivity.this,resListMap);
                    cardlist.setAdapter(cardListAdapter);
                    cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // A tap makes that card current and reloads its products, which also
                            // resets the pick to that card's first product when any exist.
                            current_cardobj = (HashMap)resListMap.get(i);
                            getProductList("标清",current_cardobj.get("subscriberid"));
                            cardListAdapter.setSelectnum(i);
                            cardListAdapter.notifyDataSetChanged();
                        }
                    });

                    // With no cards the loop never ran and current_cardobj stays null, so the
                    // screen hands over to LoginSuccessActivity and closes instead.
                    if (jsonArray.size() == 0) {
                        Intent intent = new Intent(ChargeActivity.this, LoginSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (jsonArray.size() > 0) {
                    } else {
                    }
                } else {
                    Toast.makeText(ChargeActivity.this, "支付过程中出错", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Routed through the handler so the error toast and finish happen in
                // handleMessage.
                pickHandler.sendEmptyMessage(2457);
            }
        });
    }


    /**
     * Posts the order with its own AsyncHttpClient; on status 200 it opens PayWebviewActivity with
     * the picked name and price, the returned orderId and the cardNum of current_cardobj as it
     * stands when the response arrives.
     */
    private void create_order(String userid, String subscriberId, final String productBossid) {
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("subscriberId", subscriberId);
        params.put("productBossid", productBossid);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.tvservice.example:18009//tvcard/renew_product", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    Intent intent = new Intent(ChargeActivity.this, PayWebviewActivity.class);
                    intent.putExtra("pname", pname);
                    intent.putExtra("price", price);
                    intent.putExtra("orderid", jsonObject.getString("orderId"));
                    intent.putExtra("cardNum",current_cardobj.get("cardNum"));
                    startActivity(intent);
                } else {
                    Toast.makeText(ChargeActivity.this, jsonObject.getString("messsage"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Appends the response body to the toast when the server sent one, else shows only
                // the prefix.
                Toast.makeText(ChargeActivity.this, "失败" + (bytes == null ? "" : new String(bytes)), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests ads of type "3" and shows only the first entry's imgurl in adimg; failures are
     * ignored and the image stays as laid out.
     */
    private void getAdList(){
        HashMap pp = new HashMap();
        pp.put("type","3");
        httpRequestUtils.post_req("ad/getadlist", pp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if(jsonArray.size()>0){
                        jsonObject = jsonArray.getJSONObject(0);
                        String img = jsonObject.getString("imgurl");
                        ImageLoader.getInstance().displayImage(img,adimg);
                        handler.sendMessageDelayed(new Message(),3000);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
