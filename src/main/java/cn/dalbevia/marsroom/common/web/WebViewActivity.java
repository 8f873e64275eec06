/*
 * Hosts a WebLayout's WebView in a container frame, loads the address passed in the intent and
 * copies each page title into the header. The clients are attached before any load, so the first
 * page already stays in-app and reports its title. Both the header's back button and the system
 * back key walk the page history before leaving, and onDestroy detaches and destroys the WebView.
 */
package cn.dalbevia.marsroom.common.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;

/**
 * Shows the web page whose address is in the String extra "user_type", in WebLayout's WebView.
 * The toolbar shows the page title; its extra button is hidden unless a subclass uses it.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    protected WebLayout webLayout;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // initView must run before initData, because initData reads webLayout, which initView
        // creates.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.web_view_back).setOnClickListener(this);
        titleView = findViewById(R.id.web_view_title);

        webLayout = new WebLayout(this);
        FrameLayout container = findViewById(R.id.web_view_container);
        container.addView(webLayout.getLayout(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebView webView = webLayout.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for every title the page reports, so the header follows in-page
                // navigation.
                titleView.setText(title);
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("user_type");
        // A missing or empty extra leaves the WebView blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            webLayout.getWebView().loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_view_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = webLayout.getWebView();
        // Back steps through the page's own history first; the activity closes only once the first
        // page is reached.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent before destroy, since it should be out of the
        // view hierarchy when destroyed.
        WebView webView = webLayout.getWebView();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
