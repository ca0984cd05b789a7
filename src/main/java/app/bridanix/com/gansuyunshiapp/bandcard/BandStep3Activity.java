/*
 * Lets the user pick one of three fixed renewal products, create an order for it and pass that
 * order to PayWebviewActivity. Tapping a row calls setSelect, which moves the selected icon and
 * rewrites the product name, price and product id together with StaticStrings.order_name and
 * order_price. Because onCreate calls setSelect(1), a product is chosen before buy can be pressed.
 * Buy posts the user id, the subscriber id stored by BandStep2Activity's bind step and the chosen
 * product id. A "200" reply's orderId goes on as an Intent extra along with the name and price.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.commonviews.PayWebviewActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class BandStep3Activity extends AppCompatActivity {

    private LinearLayout back;
    private TextView title;
    Button buy;
    Button cancel;
    ImageView simg1;
    ImageView simg2;
    ImageView simg3;
    LinearLayout sline1;
    LinearLayout sline2;
    LinearLayout sline3;

    /**
     * These are initial values only; setSelect(1) in onCreate overwrites all three before buy can
     * be pressed, so this price "1" is not what gets sent.
     */
    private String pname = "测试支付";
    private String price = "1";
    private String product_bossid = "10000212713";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_setp3);
        title = (TextView) findViewById(R.id.head_title);
        title.setText("电视缴费");

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                BandStep3Activity.this.finish();
            }

        });


        buy = (Button) findViewById(R.id.buy);
        cancel = (Button) findViewById(R.id.cancel);
        sline1 = (LinearLayout) findViewById(R.id.sline1);
        sline1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSelect(1);
            }
        });
        sline2 = (LinearLayout) findViewById(R.id.sline2);
        sline2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSelect(2);
            }
        });
        sline3 = (LinearLayout) findViewById(R.id.sline3);
        sline3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSelect(3);
            }
        });

        simg1 = (ImageView) findViewById(R.id.simg1);
        simg2 = (ImageView) findViewById(R.id.simg2);
        simg3 = (ImageView) findViewById(R.id.simg3);
        // This call must come after the three image views are looked up, because setSelect writes
        // to them; earlier, it would hit null fields.
        setSelect(1);

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the current product_bossid field, the product chosen most recently
                // through setSelect; inside create_order the parameter of the same name shadows
                // that field.
                create_order(StaticStrings.getUser_id(BandStep3Activity.this),StaticStrings.subscriberId,product_bossid);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Starts BandStep1Activity without finishing this screen, so the bind flow begins
                // again from the card number step.
                Intent intent = new Intent(BandStep3Activity.this,BandStep1Activity.class);
                startActivity(intent);
            }
        });
    }


    /*
     * 创建订单
     */
    private void create_order(String userid,String subscriberid,String product_bossid)
    {
        // The parameter names here are camel case (subscriberId, productBossid), unlike the bind
        // step's. A status of "200" means success, and any other status shows the server's
        // message.
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams param = new RequestParams();
        param.put("userid",userid);
        param.put("subscriberId",subscriberid);
        param.put("productBossid",product_bossid);
        client.post("http://www.tvservice.example:18009//tvcard/renew_product",param,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                JSONObject obj = JSON.parseObject(new String(response));
                if (obj.getString("status").equals("200"))
                {
                    JSONObject data = obj.getJSONObject("data");
                    // The order id comes from the reply's data object, while the name and price
                    // come from this activity's fields, which setSelect sets.
                    Intent intent = new Intent(BandStep3Activity.this,PayWebviewActivity.class);
                    intent.putExtra("pname",pname);
                    intent.putExtra("price",price);
                    intent.putExtra("orderid",data.getString("orderId"));
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(BandStep3Activity.this,obj.getString("messsage"),Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                // Unlike the bind steps, a failed request shows a fixed message briefly and
                // ignores any reply body.
                Toast.makeText(BandStep3Activity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Index 1, 2 or 3 selects the matching row: its icon gets the select drawable and the other
     * two get unselect. The name, the price string, the shared order fields and the product id
     * then change together, so the extras and StaticStrings agree. For example, setSelect(2) sets
     * price "298" and order_price 298. Any other index changes nothing.
     */
    private void setSelect(int index)
    {
        switch (index) {
            case 1:
                simg1.setImageResource(R.drawable.select);
                simg2.setImageResource(R.drawable.unselect);
                simg3.setImageResource(R.drawable.unselect);
                pname = "测试支付";
                price = "0.01";
                StaticStrings.order_name = "测试支付";
                StaticStrings.order_price = 0.01;
                product_bossid = "10000212713";
                break;
            case 2:
                simg2.setImageResource(R.drawable.select);
                simg1.setImageResource(R.drawable.unselect);
                simg3.setImageResource(R.drawable.unselect);
                pname = "数字机顶盒基本收视费";
                price = "298";
                StaticStrings.order_name = "数字机顶盒基本收视费";
                StaticStrings.order_price = 298;
                product_bossid = "10000216921";
                break;
            case 3:
                simg3.setImageResource(R.drawable.select);
                simg1.setImageResource(R.drawable.unselect);
                simg2.setImageResource(R.drawable.unselect);
                pname = "高清数字机顶盒收视费";
                price = "598";
                StaticStrings.order_name = "高清数字机顶盒收视费";
                StaticStrings.order_price = 598;
                product_bossid = "10000216408";
                break;
            default:
                break;
        }
    }
}
