/*
 * Looks up the WebViewActivity's toolbar and WebView by id in the given root. The type checks
 * throw IllegalStateException naming the field when a view is missing or has another type. unbind
 * nulls both fields and may be called only once; a second call throws because target is already
 * cleared.
 */
package com.zalderia.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class WebViewActivity_ViewBinding implements Unbinder {

    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'",
                Toolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field " +
                "'mWebView'", WebView.class);
    }

    @Override public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mWebView = null;
    }
}
