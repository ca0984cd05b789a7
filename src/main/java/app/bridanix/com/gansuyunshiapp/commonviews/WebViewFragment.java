/*
 * Fragment that shows the portal's programme detail page in a WebView with JavaScript on. The pid
 * comes from the host activity's intent, and a default WebViewClient keeps link taps inside the
 * view.
 */
package app.bridanix.com.gansuyunshiapp.commonviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridanix.com.gansuyunshiapp.R;

/**
 * 节目介绍：门户网站上所在播放页频道（activity 的 extra "pid"）的介绍页
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Reads the host activity's intent, not fragment arguments. A missing extra is joined as
        // text, so the URL ends in "pid=null".
        String pid = getActivity().getIntent().getStringExtra("pid");
        webView.loadUrl("http://www.portal-site.example:18009/program/detail?pid=" + pid);
        return view;
    }
}
