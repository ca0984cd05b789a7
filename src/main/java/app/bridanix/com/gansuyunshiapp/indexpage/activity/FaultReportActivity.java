/*
 * Fault reporting flow. When the screen opens, the user's bound cards are loaded from
 * tvcard/queryCardListByUserid into a CardListAdapter, and tapping a row moves the selection.
 * Submit needs a non-blank description and at least one loaded card. It then opens a confirm
 * dialog prefilled with the selected card's phone number, which the user can replace. The dialog's
 * submit button checks that the number has 11 characters and posts userid, card number, phone and
 * description to fault/addfault. Status "200" closes the dialog and opens ReportSuccessActivity.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.indexpage.adapter.CardListAdapter;
import app.bridanix.com.gansuyunshiapp.indexpage.dialog.ProductDetailsDialog;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故障报修：选择智能卡，描述故障，确认联系电话后提交
 */
public class FaultReportActivity extends AppCompatActivity {
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private ListView cardlist;
    private EditText desc;
    /**
     * Stays null until a successful card-list response arrives. The submit handler treats null the
     * same as an empty list.
     */
    private CardListAdapter cardListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_report);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("故障报修");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cardlist = (ListView) findViewById(R.id.cardlist);
        desc = (EditText) findViewById(R.id.desc);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed only for this check, so a description of spaces alone is rejected. The
                // text actually sent is the untrimmed original.
                if (desc.getText().toString().trim().length() == 0) {
                    Toast.makeText(FaultReportActivity.this, "请填写故障描述", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Covers three cases: the request has not returned, it failed, or the user has no
                // bound cards.
                if (cardListAdapter == null || cardListAdapter.getCount() == 0) {
                    Toast.makeText(FaultReportActivity.this, "您还没有绑定智能卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> card = cardListAdapter.getCurrentSelected();
                // The keys cardNum and phoneNum must match those written in getCardList.
                showDialog(card.get("cardNum"), card.get("phoneNum"));
            }
        });
        getCardList();
    }

    private void getCardList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", StaticStrings.getUser_id(this));
        httpRequestUtils.post_req("tvcard/queryCardListByUserid", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject obj = JSON.parseObject(new String(responseBody));
                if (obj.getString("status").equals("200")) {
                    JSONArray array = obj.getJSONArray("data");
                    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // Each card becomes five string fields, and a field missing from the JSON is
                    // stored as null. An empty array gives an adapter with count 0, which submit
                    // then rejects.
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject card = array.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("cardNum", card.getString("cardNum"));
                        row.put("userName", card.getString("userName"));
                        row.put("phoneNum", card.getString("phoneNum"));
                        row.put("deviceAddress", card.getString("deviceAddress"));
                        row.put("cardType", card.getString("cardType"));
                        list.add(row);
                    }
                    // A new adapter replaces the old one on each successful response. The click
                    // listener is attached only after the adapter exists; it records the tapped
                    // position and redraws the rows.
                    cardListAdapter = new CardListAdapter(FaultReportActivity.this, list);
                    cardlist.setAdapter(cardListAdapter);
                    cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            cardListAdapter.setSelectnum(position);
                            cardListAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    Toast.makeText(FaultReportActivity.this, obj.getString("messsage"), Toast.LENGTH_SHORT).show();
                }
            }

            // On failure the adapter stays null, so submit reports that no card is bound.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    // 确认联系电话，可修改
    private void showDialog(final String cardNum, String phone) {
        // A one-element array lets the anonymous listeners below change the number while the local
        // variable stays final. Both dialog buttons share this value.
        final String[] phoneNum = {phone};
        final ProductDetailsDialog dialog = new ProductDetailsDialog(this, R.style.customDialog, R.layout.faultreport_confirmdialog_layout);
        // Touching outside the dialog does not close it, so it stays up until a successful submit
        // or a back press.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final TextView phonenum = (TextView) dialog.findViewById(R.id.phonenum);
        phonenum.setText(phoneNum[0]);
        final EditText newphone = (EditText) dialog.findViewById(R.id.newphone);
        Button submit_fault = (Button) dialog.findViewById(R.id.submit_fault);
        submit_fault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty edit box replaces the stored number. The replacement stays in
                // phoneNum[0] for later attempts, even if the box is cleared afterwards.
                if (newphone.getText().length() > 0) {
                    phoneNum[0] = newphone.getText().toString();
                }
                // Only the length is checked: any 11 characters pass, and a 10-character entry is
                // rejected. The value is null when the card had no phone and nothing was typed.
                if (phoneNum[0] == null || phoneNum[0].length() != 11) {
                    Toast.makeText(FaultReportActivity.this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                addFault(dialog, cardNum, phoneNum[0], desc.getText().toString());
            }
        });
        Button reform = (Button) dialog.findViewById(R.id.reform);
        reform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the read-only number to the editable field, prefills it with the
                // current number and puts the cursor at the end.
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
     * The dialog is passed in so a successful response can dismiss it. On failure it stays open
     * for another try.
     */
    private void addFault(final ProductDetailsDialog dialog, String cardnum, String phone, String description) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userid", StaticStrings.getUser_id(this));
        map.put("cardnum", cardnum);
        map.put("phone", phone);
        map.put("desc", description);
        httpRequestUtils.post_req("fault/addfault", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject obj = JSON.parseObject(new String(responseBody));
                if (obj.getString("status").equals("200")) {
                    // The dialog is dismissed before the activity finishes, so its window is not
                    // left attached to a finished activity.
                    dialog.dismiss();
                    Intent intent = new Intent(FaultReportActivity.this, ReportSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Non-200 statuses leave the dialog open with the server message, so the user
                    // can correct the details and submit again.
                    Toast.makeText(FaultReportActivity.this, obj.getString("messsage"), Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures give no feedback and leave the dialog open.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
