// Stand-in for the Custom Tabs helper library's CustomTabsActivityHelper (served from no registry here).
package org.chromium.customtabsclient;

import android.app.Activity;
import android.net.Uri;

/** The callbacks of a custom tabs session. */
public class CustomTabsActivityHelper {

    /** Told when the browser's custom tabs service connects and disconnects. */
    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    /** Opens the uri some other way when no browser supports custom tabs. */
    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }
}
