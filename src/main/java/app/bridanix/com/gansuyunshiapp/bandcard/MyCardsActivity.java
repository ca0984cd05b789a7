/*
 * Lists the user's bound cards, lets them select one and either unbind it or start binding a new
 * card. getCardList fetches the cards and builds a new ImageCardListAdapter each time, and item
 * taps only move that adapter's selection. The unbind button reads the adapter's selected card,
 * asks for confirmation and calls unBind, which reloads the list through getCardList on success.
 * Only cards whose cardType is "2" may be unbound; the others get a toast instead.
 */
package app.bridanix.com.gansuyunshiapp.bandcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.bandcard.adapter.ImageCardListAdapter;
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

public class MyCardsActivity extends AppCompatActivity {
    private TextView title;
    private ListView cardlist;
    private Button unbindButton, add;
    private LinearLayout back;
    private ImageCardListAdapter cardListAdapter;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_layout);
        cardlist = (ListView) this.findViewById(R.id.cardlist);
        title = (TextView) this.findViewById(R.id.head_title);
        title.setText("智能收视卡");
        // The request is asynchronous, so the buttons below are wired before its response builds
        // the adapter.
        getCardList();
        unbindButton = (Button) this.findViewById(R.id.cancel);
        back = (LinearLayout) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is null until the first card response and empty when the user has no
                // cards; in both cases the tap does nothing.
                if (cardListAdapter == null || cardListAdapter.getCount() == 0) {
                    return;
                }
                HashMap cardinfo = cardListAdapter.getCurrentSelected();
                // Taken here as a final local so the dialog's positive button can pass it to
                // unBind later.
                final String cardId = (String) cardinfo.get("cardId");
                // Only cardType "2" opens the confirmation dialog; any other type shows the toast
                // and nothing is sent.
                if (cardinfo.get("cardType").equals("2")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyCardsActivity.this);
                    builder.setMessage("确定解绑吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unBind(cardId);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                } else {
                    Toast.makeText(MyCardsActivity.this, "不能解绑主卡哦", Toast.LENGTH_LONG).show();
                }
            }
        });

        add = (Button) this.findViewById(R.id.bound);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCardsActivity.this, BandStep1Activity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Each call starts from a fresh list and replaces the adapter, so a reload never mixes old and
     * new cards.
     */
    private void getCardList() {
        final List resListMap = new ArrayList();

        HashMap pp = new HashMap();


        pp.put("userid", StaticStrings.getUser_id(this));

        httpRequestUtils.post_req("tvcard/queryCardListByUserid", pp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                String status = jsonObject.getString("status");
                // A non-200 status leaves the current list and adapter as they were and shows
                // nothing.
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
                        userinfo.put("cardType", object.getString("cardType"));
                        resListMap.add(userinfo);
                    }
                    // A new adapter on each load means the selection returns to the adapter's
                    // starting state after an unbind.
                    cardListAdapter = new ImageCardListAdapter(MyCardsActivity.this, resListMap);
                    cardlist.setAdapter(cardListAdapter);
                    cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            cardListAdapter.setSelectnum(i);
                            cardListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(MyCardsActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the card id to the unbind endpoint and reports the outcome with a toast.
     */
    private void unBind(String cardid) {
        final List resListMap = new ArrayList();

        HashMap pp = new HashMap();

        pp.put("cardid", cardid);

        httpRequestUtils.post_req("tvcard/unbindcard", pp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject jsonObject = JSON.parseObject(new String(bytes));
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    Toast.makeText(MyCardsActivity.this, "解除成功", Toast.LENGTH_LONG).show();
                    resListMap.clear();
                    // Reloading after a successful unbind rebuilds the adapter so the removed card
                    // disappears from the list.
                    getCardList();
                } else {
                    Toast.makeText(MyCardsActivity.this, "解除失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network failures show the same message as a non-200 status, so the user sees one
                // failure text for both.
                Toast.makeText(MyCardsActivity.this, "解除失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
