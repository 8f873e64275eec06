// Stand-in for the web layout interface of the com.just agentweb library (not served for this
// app): a layout that holds a WebView.
package com.just.agentweb;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {

    /** The layout to show, holding the WebView. */
    @NonNull
    ViewGroup getLayout();

    /** The WebView inside the layout. */
    @Nullable
    WebView getWebView();
}
