/*
 * Second login step. It takes the phone number and a recphone value from the starting intent, asks
 * for a password, and posts all three to user/login. If the status is "200", the returned userid
 * and the phone are stored through StaticStrings, and MainActivity is brought to the front. Any
 * other status shows the server's message, and a network failure shows a generic toast. The user
 * stays here in both cases and can try again.
 */
package app.bridanix.com.gansuyunshiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

//登录：输入密码

public class PassWordActivity extends AppCompatActivity {
    private EditText password;
    /**
     * Both come from the starting intent's extras and are sent unchanged in the login request.
     */
    private String number;
    private String recphone;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word);
        number = getIntent().getStringExtra("number");
        recphone = getIntent().getStringExtra("recphone");

        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("输入密码");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView phone = (TextView) findViewById(R.id.phone);
        phone.setText("手机号：" + number);
        password = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is blocked. A password made of spaces still goes to the
                // server, and no other check is done on the client.
                if (password.getText().length() == 0) {
                    Toast.makeText(PassWordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                login();
            }
        });
    }

    private void login() {
        HashMap<String, String> pp = new HashMap<>();
        pp.put("phone", number);
        pp.put("password", password.getText().toString());
        pp.put("recphone", recphone);
        httpRequestUtils.post_req("user/login", pp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                // The status is compared as a string, so success means the exact text "200".
                if (jsonObject.getString("status").equals("200")) {
                    String userid = jsonObject.getJSONObject("data").getString("userid");
                    // The id is written to the static field and also passed with a context to
                    // setUser_id, so code that reads either one sees the new user.
                    StaticStrings.user_id = userid;
                    StaticStrings.setUser_id(PassWordActivity.this, userid);
                    StaticStrings.setUser_phone(PassWordActivity.this, number);
                    Intent intent = new Intent(PassWordActivity.this, MainActivity.class);
                    // If MainActivity is already in the task, CLEAR_TOP removes the activities
                    // above it. SINGLE_TOP makes the existing instance receive the intent instead
                    // of being created again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PassWordActivity.this, jsonObject.getString("messsage"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Called for network errors and non-2xx HTTP codes. It only shows a toast, so the
                // password stays filled in for a retry.
                Toast.makeText(PassWordActivity.this, "网络出现故障，请您稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
