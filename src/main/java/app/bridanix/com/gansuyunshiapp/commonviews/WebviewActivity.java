/*
 * General web screen. The header title comes from extra "title" and the page from extra
 * "payBaseUrl". The page loads in a WebView with JavaScript and DOM storage enabled, and a plain
 * WebViewClient keeps link taps inside the view.
 */
package app.bridanix.com.gansuyunshiapp.commonviews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

/**
 * 网页浏览：显示 extra "payBaseUrl" 的网页，标题取 extra "title"
 */
public class WebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView title = (TextView) findViewById(R.id.head_title);
        // If the extra is missing, TextView.setText(null) leaves the title blank.
        title.setText(getIntent().getStringExtra("title"));
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The URL is used exactly as given, with no base address added, so the caller must pass a
        // full address.
        webView.loadUrl(getIntent().getStringExtra("payBaseUrl"));
    }
}
