/*
 * Shows the registration details for the card number in StaticStrings.card_num and lets the user
 * bind that card to the current user. onCreate starts a query at once. A reply whose status is
 * "200" fills the four text views from its data object, and any other status shows the server's
 * message in a toast. The bind button posts the same user id and card number to a second endpoint.
 * On success it stores the returned subscriber id in StaticStrings.subscriberId before opening
 * ChargeActivity. Both requests run asynchronously through AsyncHttpClient, and their results
 * arrive in callbacks.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class BandStep2Activity extends AppCompatActivity {

    Button bound;
    Button cancel;
    TextView idcardnum;
    TextView username;
    TextView registnum;
    TextView deviceaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_step2);
        bound = (Button) findViewById(R.id.bound);
        cancel = (Button) findViewById(R.id.cancel);

        idcardnum = (TextView) findViewById(R.id.idcardnum);
        username = (TextView) findViewById(R.id.username);
        registnum = (TextView) findViewById(R.id.registnum);
        deviceaddress = (TextView) findViewById(R.id.deviceaddress);

        bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // card_num is read again at click time, so the bind uses whatever the shared field
                // holds then, not a copy taken when the screen opened.
                bindcard(StaticStrings.getUser_id(BandStep2Activity.this),StaticStrings.card_num);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The query starts after the listeners are attached, so the text views keep their layout
        // defaults until the reply arrives, and bind can be pressed before then.
        queryCardInfo(StaticStrings.getUser_id(BandStep2Activity.this),StaticStrings.card_num);

    }


    /**
     * Sends userid and cardnum as form parameters from a new client created for each call; the
     * result is handled only in the callbacks below.
     */
    private void queryCardInfo(String userid,String cardnum)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams param = new RequestParams();
        param.put("userid",userid);
        param.put("cardnum",cardnum);
        client.post("http://www.tvservice.example:18009//tvcard/querycardinf",param,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The body is decoded with the platform default charset and parsed as one JSON
                // object; getString turns a numeric status into text, so 200 and "200" both match.
                JSONObject obj = JSON.parseObject(new String(response));
                if (obj.getString("status").equals("200"))
                {
                    JSONObject data = obj.getJSONObject("data");
                    // Each view gets a fixed label prefix followed by the matching field of the
                    // reply's data object.
                    idcardnum.setText("收视卡号："+data.getString("cardNum"));
                    username.setText("注册用户："+data.getString("userName"));
                    registnum.setText("联系电话："+data.getString("phoneNum"));
                    deviceaddress.setText("装机地址："+data.getString("deviceAddress"));
                }
                else
                {
                    Toast.makeText(BandStep2Activity.this,obj.getString("messsage"),Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                // response is null when the request fails without a server reply
                Toast.makeText(BandStep2Activity.this,"失败"+(response != null ? new String(response) : ""),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 绑定收视卡
     */
    private void bindcard(String userid,String cardnum)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams param = new RequestParams();
        param.put("userid",userid);
        param.put("cardnum",cardnum);
        client.post("http://www.tvservice.example:18009//tvcard/bindcard",param,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                JSONObject obj = JSON.parseObject(new String(response));
                if (obj.getString("status").equals("200"))
                {
                    JSONObject data = obj.getJSONObject("data");
                    // The subscriber id is kept only in this static field, and BandStep3Activity
                    // later reads it when creating an order, so it must be stored before moving
                    // on.
                    StaticStrings.subscriberId = data.getString("subscriberid");
                    Intent intent = new Intent(BandStep2Activity.this,ChargeActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(BandStep2Activity.this,obj.getString("messsage"),Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                // Same failure handling as the query: the toast shows the raw reply body, or only
                // the prefix when no body came back.
                Toast.makeText(BandStep2Activity.this,"失败"+(response != null ? new String(response) : ""),Toast.LENGTH_LONG).show();
            }
        });
    }

}
