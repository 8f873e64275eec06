/*
 * Supplies AgentWeb with a TwinklingRefreshLayout in pure scroll mode, inflated from
 * fragment_twk_web and wrapping the WebView found there by id. The constructor inflates once, so
 * getLayout and getWebView return the same two views on every call.
 */
package cn.dalbevia.marsroom.common.web;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.dalbevia.marsroom.R;

import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class WebLayout implements IWebLayout {
    private Activity activity;

    private WebView webView = null;
    private final TwinklingRefreshLayout refreshLayout;

    public WebLayout(Activity activity){
        this.activity = activity;

        // Inflated with a null parent, so the root's layout attributes are not applied here. The
        // caller attaches the layout later.
        refreshLayout = (TwinklingRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_twk_web, null);
        refreshLayout.setPureScrollModeOn();
        webView = refreshLayout.findViewById(R.id.webView);
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return refreshLayout;
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return webView;
    }
}
