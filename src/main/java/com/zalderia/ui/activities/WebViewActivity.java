/*
 * Shows a link passed in the intent. start and startWithBank store a title, a URL and an optional
 * bank flag under private extra keys. onCreate reads them back, sets up the toolbar and hands the
 * URL to loadContent. A URL containing ".pdf" is loaded into the embedded WebView through a
 * document viewer page. Any other URL opens in a Custom Tab through CustomTabsHelperFragment, with
 * an external ACTION_VIEW intent as the fallback.
 */
package com.zalderia.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;
import org.chromium.customtabsclient.CustomTabsActivityHelper;

public class WebViewActivity extends AppCompatActivity {

    /**
     * These keys are written only by start and startWithBank and read only by onCreate. Both sides
     * must use the same constants.
     */
    private static final String TITLE = "com.zalderia.ui.activities.TITLE";
    private static final String URL   = "com.zalderia.ui.activities.URL";
    private static final String BANK  = "com.zalderia.ui.activities.BANK";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.webView) WebView mWebView;

    private CustomTabsHelperFragment customTabsHelper;
    private CustomTabsIntent customTabsIntent;

    /**
     * Set from the BANK extra; false when the screen was opened with start.
     */
    boolean isBank = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ButterKnife.bind(this);

        final String title = getIntent().getStringExtra(TITLE);
        // loadContent calls contains on this value, so a URL extra is required.
        final String url = getIntent().getStringExtra(URL);
        isBank = getIntent().getBooleanExtra(BANK, false);

        setupToolbar(title);
        loadContent(url);
    }

    @Override protected void onResume() {
        super.onResume();
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override protected void onPause() {
        mToolbar.setNavigationOnClickListener(null);
        super.onPause();
    }

    public static void start(Activity activity, final String title, final String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
    }

    public static void startWithBank(Activity activity, final String title, final String url,
                                     final boolean isBank) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra(BANK, isBank);
        activity.startActivity(intent);
    }

    private void setupToolbar(String title) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(title);
        // The click handling for this icon is attached in onResume and removed in onPause.
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    }

    private void loadContent(String url) {
        // PDFs are shown through the Google Docs viewer, other links open in a custom tab
        if (url.contains(".pdf")) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Uri.encode percent-encodes the link so its own ? and & are not read as viewer
            // parameters, e.g. "a.pdf?x=1" becomes "a.pdf%3Fx%3D1".
            mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        } else {
            // The fragment attached to this activity manages the connection to the Custom Tabs
            // service that the callbacks below report on.
            customTabsHelper = CustomTabsHelperFragment.attachTo(this);
            customTabsIntent =
                    new CustomTabsIntent.Builder().setShowTitle(true).build();
            customTabsHelper.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
                @Override public void onCustomTabsConnected() {
                    // Passes the URL to mayLaunchUrl once the service connection is up.
                    customTabsHelper.mayLaunchUrl(Uri.parse(url), null, null);
                }

                @Override public void onCustomTabsDisconnected() {
                    // When the tab service disconnects, this host activity is closed as well.
                    finish();
                }
            });
            CustomTabsHelperFragment.open(this, customTabsIntent, Uri.parse(url),
                    customTabsCallback);
        }
    }

    /**
     * Used when no Custom Tabs provider can open the link. If no app handles ACTION_VIEW either,
     * the exception is only logged and nothing opens.
     */
    private static void openExternal(Activity activity, Uri uri) {
        Log.d("debugTabs", "inside");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.d("debugTabs", e.getLocalizedMessage());
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so this is set by the time
     * loadContent passes it to open.
     */
    private final CustomTabsActivityHelper.CustomTabsFallback customTabsCallback =
            (activity, uri) -> openExternal(activity, uri);
}
