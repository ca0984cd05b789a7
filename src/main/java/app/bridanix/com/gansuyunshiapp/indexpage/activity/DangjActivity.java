/*
 * Fixed web screen titled 党建 that loads the portal's party-building page with JavaScript enabled.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

/**
 * 党建：门户网站的党建页面
 */
public class DangjActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("党建");
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With no WebViewClient, Android would send link taps to an outside browser. The default
        // client keeps every navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://www.portal-site.example:18009/program/dangjian");
    }
}
