/*
 * Order payment in a WebView. It stores the product name and price from the intent in
 * StaticStrings for the success screen, then loads the server's pay/order page for the given
 * orderid. Each URL the page navigates to or starts loading is checked. A URL containing
 * "pay/success" opens PaySuccessActivity and closes this screen.
 */
package app.bridanix.com.gansuyunshiapp.commonviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.bandcard.PaySuccessActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

/**
 * 订单支付：打开计费页面 pay/order?orderid=…，页面转到 pay/success 时显示支付成功
 */
public class PayWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("订单支付");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 支付成功页显示的产品名称和价格
        StaticStrings.order_name = getIntent().getStringExtra("pname");
        // The price extra must be present and numeric: "29.9" gives 29.9, while a missing value or
        // text such as "abc" throws from parseDouble during onCreate.
        StaticStrings.order_price = Double.parseDouble(getIntent().getStringExtra("price"));
        String orderid = getIntent().getStringExtra("orderid");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the success URL itself. Returning
                // false lets every other URL load in the view.
                return paySuccess(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Also checked when a page starts, which covers loads that do not pass through
                // shouldOverrideUrlLoading, such as the one started by loadUrl.
                paySuccess(url);
            }
        });
        webView.loadUrl(StaticStrings.GSYS_SERVICE + "pay/order?orderid=" + orderid);
    }

    // 计费页面转到 pay/success 表示已支付
    private boolean paySuccess(String url) {
        // This is a substring match anywhere in the URL, so ".../pay/success?orderid=5" matches. A
        // null url gives false.
        if (url != null && url.contains("pay/success")) {
            Intent intent = new Intent(PayWebviewActivity.this, PaySuccessActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}
