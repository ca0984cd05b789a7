/*
 * Shows two selectable package rows and, when the buy button is tapped, posts a renewal order and
 * then opens the payment confirmation screen. Tapping a row calls setSelect, which swaps the row
 * icons, sets the local name and price later passed to PayConfirmActivity, writes the order name
 * and numeric price into shared StaticStrings fields, and records the product id. onCreateView
 * selects row 1 before returning, so product_bossid is set before any buy tap. create_order reads
 * the user and subscriber ids from StaticStrings and handles the reply in asynchronous callbacks.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.bandcard.PayConfirmActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class HdTvFragment extends Fragment {
    Button buy;
    ImageView simg1;
    ImageView simg2;
    LinearLayout sline1;
    LinearLayout sline2;
    private View rootview;
    /**
     * Name and price sent as extras to PayConfirmActivity; setSelect overwrites them, and these
     * starting values match row 1.
     */
    private String pname = "测试支付";
    private String price = "1";
    /**
     * Posted as productBossid; it stays empty until setSelect runs in onCreateView.
     */
    private String product_bossid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_hd_tv, container, false);
        buy = (Button) rootview.findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Orders whichever product the last setSelect call chose.
                create_order(StaticStrings.user_id, StaticStrings.subscriberId, product_bossid);
            }
        });
        sline1 = (LinearLayout) rootview.findViewById(R.id.sline1);
        sline1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelect(1);
            }
        });
        sline2 = (LinearLayout) rootview.findViewById(R.id.sline2);
        sline2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelect(2);
            }
        });
        simg1 = (ImageView) rootview.findViewById(R.id.simg1);
        simg2 = (ImageView) rootview.findViewById(R.id.simg2);
        // Sets a default selection so the icons, fields and StaticStrings agree before any tap;
        // simg1 and simg2 must be looked up first because setSelect uses them.
        setSelect(1);
        return rootview;
    }

    /**
     * Expects 1 or 2; any other value matches no case and changes nothing. The displayed pname and
     * the shared order_name can differ, as they do in case 2.
     */
    private void setSelect(int position) {
        switch (position) {
            case 1:
                simg1.setImageResource(R.drawable.select);
                simg2.setImageResource(R.drawable.unselect);
                pname = "测试支付";
                price = "1";
                StaticStrings.order_name="测试支付";
                StaticStrings.order_price=1;
                this.product_bossid="10000212713";
                break;
            case 2:
                simg2.setImageResource(R.drawable.select);
                simg1.setImageResource(R.drawable.unselect);
                pname = "高清互动数字机顶盒套餐二";
                price = "888";
                StaticStrings.order_name="140套高清频道";
                StaticStrings.order_price=888;
                this.product_bossid="10000216921";
                break;
        }
    }
    private void create_order(String user_id,String subid,String bossid){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", user_id);
        params.put("subscriberId", subid);
        params.put("productBossid", bossid);
        client.post("http://www.tvservice.example:18009//tvcard/renew_product", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                JSONObject jobj=JSON.parseObject(json);
                // Only a status of "200" leads to payment; any other status shows the server's
                // message in a toast.
                if(jobj.getString("status").equals("200")){
                    jobj.getJSONObject("data");
                    Intent intent = new Intent(getActivity(), PayConfirmActivity.class);
                    // Passes the locally selected pname and price, not the StaticStrings values.
                    intent.putExtra("pname", pname);
                    intent.putExtra("price", price);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),jobj.getString("messsage"), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP error, shows a failure prefix followed by the response
                // body, or just the prefix when there is no body.
                Toast.makeText(getActivity(),"失败"+(responseBody == null ? "" : new String(responseBody)), Toast.LENGTH_LONG).show();
            }
        });
    }
}
