/*
 * Shows a confirmation screen for renewing a product on a smart card, filled from Intent extras,
 * where the user picks one of the next three days and a two-hour time slot. The confirm button
 * opens a dialog that shows the contact phone, lets the user replace it and requires 11
 * characters. create_order then posts the renewal with the day and slot joined as the remark. A
 * JSON status of "200" opens ReportSuccessActivity and closes this screen; any other status shows
 * the server's message, and a request failure shows a toast.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.indexpage.dialog.ProductDetailsDialog;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.ReportSuccessActivity;
import app.bridanix.com.gansuyunshiapp.utils.DateUtil;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class PayConfirmActivity extends AppCompatActivity {
    private Button bound;
    private Button cancel;
    private LinearLayout back;
    private TextView proNameView;
    private TextView priceView;
    private TextView cardView;
    private TextView userView;
    private TextView phoneUser;
    private TextView addressUser;
    private String proName = "";
    private String cardnum = "";
    private String priceName = "";
    private String userName = "";
    private String phoneName = "";
    private String addressName = "";
    private String produceId;
    private String subscribd;
    /**
     * Defaults to the first entry of the day list built in onCreate, so a user who never touches
     * the day spinner still submits tomorrow's date; the spinner listener overwrites it.
     */
    String dayvalue = DateUtil.getNextDay(DateUtil.getCurrentDate(), "1");
    /**
     * Same default as the first entry of the times array, so an untouched slot spinner submits
     * this slot.
     */
    String timesValue = "09:00-11:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        // Each extra is read once here; a field's "" default is replaced by null when the sender
        // left that extra out.
        cardnum = getIntent().getStringExtra("cardnum");
        proName = getIntent().getStringExtra("proName");
        priceName = getIntent().getStringExtra("priceName");
        userName = getIntent().getStringExtra("userName");
        phoneName = getIntent().getStringExtra("phoneName");
        addressName = getIntent().getStringExtra("addressName");
        produceId = getIntent().getStringExtra("produceId");
        subscribd = getIntent().getStringExtra("subscribd");
        bound = (Button) findViewById(R.id.bound);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the card number and phone are passed; the chosen day and slot are read
                // later, when the dialog is submitted.
                showDialog(cardnum, phoneName);
            }
        });
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        proNameView = (TextView) findViewById(R.id.pname);
        proNameView.setText("产品名称：" + proName);

        priceView = (TextView) findViewById(R.id.pprice);
        // Every ".00" is removed, not only a trailing one, so "30.00" shows as "30元".
        priceView.setText("产品价格：" + priceName.replace(".00", "") + "元");

        cardView = (TextView) findViewById(R.id.cardnum);
        cardView.setText("智能卡号：" + cardnum);
        userView = (TextView) findViewById(R.id.name);
        userView.setText("注册用户：" + userName);

        phoneUser = (TextView) findViewById(R.id.pnumber);
        phoneUser.setText("联系电话：" + phoneName);
        addressUser = (TextView) findViewById(R.id.address);
        addressUser.setText("用户地址：" + addressName);
        MaterialSpinner spinner = (MaterialSpinner)
                findViewById(R.id.days);
        MaterialSpinner spinner1 = (MaterialSpinner)
                findViewById(R.id.times);
        // Dates one, two and three days after today in DateUtil's format; the array order matches
        // the spinner positions, so the listener can map a position back to its string.
        final String[] days = {DateUtil.getNextDay(DateUtil.getCurrentDate(), "1"), DateUtil.getNextDay(DateUtil.getCurrentDate(), "2"),
                DateUtil.getNextDay(DateUtil.getCurrentDate(), "3"),};

        final String[] times = {"09:00-11:00", "11:00-14:00", "14:00-16:00", "16:00-18:00",};
        spinner.setItems(days);
        spinner1.setItems(times);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The position indexes the same array passed to setItems, so the stored value is
                // exactly the string shown.
                dayvalue = days[position];
            }
        });
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                timesValue = times[position];
            }
        });

    }

    /**
     * Returns without opening a dialog when the card number is empty. The one-element array lets
     * the anonymous listeners below change the phone, since a captured local must be final.
     */
    private void showDialog(final String cardNum, final String phone) {
        final String[] phoneNum = {phone};
        if (cardNum.length() == 0) {
            return;
        }
        final ProductDetailsDialog dialog = new ProductDetailsDialog(this, R.style.customDialog, R.layout.faultreport_confirmdialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final TextView phonenum = (TextView) dialog.findViewById(R.id.phonenum);
        phonenum.setText(phoneNum[0]);
        final EditText newphone = (EditText) dialog.findViewById(R.id.newphone);
        Button submit_fault = (Button) dialog.findViewById(R.id.submit_fault);
        submit_fault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty edit box overrides the shown phone; an empty box keeps the previous
                // value.
                if (newphone.getText().length() > 0) {
                    phoneNum[0] = newphone.getText().toString();
                }
                // Only the length is checked, so any 11-character text passes; a phone that stayed
                // null because the extra was absent is rejected here.
                if (phoneNum[0] == null || phoneNum[0].length() != 11) {
                    Toast.makeText(PayConfirmActivity.this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the request is sent, so its submit button cannot be
                // pressed again while the request is pending.
                dialog.dismiss();
                // Day and slot are joined with a space, such as "<date> 09:00-11:00", and sent as
                // the remark.
                create_order(subscribd, produceId, dayvalue+" "+timesValue, phoneNum[0]);
            }
        });
        Button reform=(Button) dialog.findViewById(R.id.reform) ;
        reform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the read-only number for the edit box, fills the box with the current
                // phone and puts the cursor at its end.
                phonenum.setVisibility(View.GONE);
                newphone.setVisibility(View.VISIBLE);
                newphone.requestFocus();
                if (phoneNum[0] != null) {
                    newphone.setText(phoneNum[0]);
                    newphone.setSelection(phoneNum[0].length());
                }
            }
        });
    }

    /**
     * Sends a form POST with month fixed at "1". The card number comes from the field read in
     * onCreate, not from a parameter, and the user id comes from StaticStrings.
     */
    private void create_order(String subscribe, String productId, String onumber, String phone) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userid", StaticStrings.getUser_id(PayConfirmActivity.this));
        params.put("subscriberId", subscribe);
        params.put("productBossid", productId);
        params.put("month", "1");
        params.put("cardnum", cardnum);
        params.put("remark",onumber);
        params.put("phone", phone);
        params.put("ostype", StaticStrings.osname);
        params.put("pushid", StaticStrings.getuicid);
        client.post("http://www.cardservice.example:18009//tvcard/renew_product", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String ss = new String(responseBody);
                JSONObject jsonObject = JSON.parseObject(ss);
                // This compares the status field in the JSON body as the string "200", separately
                // from the HTTP status code.
                if (jsonObject.getString("status").equals("200")) {
                    Intent newIntent=new Intent(PayConfirmActivity.this, ReportSuccessActivity.class);
                    startActivity(newIntent);
                    // Finishing here means Back from the success screen does not return to this
                    // confirmation.
                    finish();
                } else {
                    Toast.makeText(PayConfirmActivity.this, jsonObject.getString("messsage"), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The async client routes non-2xx responses and connection errors here, and each
                // shows the same toast.
                Toast.makeText(PayConfirmActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
