// Stand-in for the Custom Tabs helper library's CustomTabsHelperFragment (served from no registry here).
package me.zhanghai.android.customtabshelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import org.chromium.customtabsclient.CustomTabsActivityHelper;

import java.util.List;

/** Opens links in a custom tab of a browser that offers one, else through the fallback. */
public class CustomTabsHelperFragment {
    private CustomTabsActivityHelper.ConnectionCallback connectionCallback;

    public static CustomTabsHelperFragment attachTo(Activity activity) {
        return new CustomTabsHelperFragment();
    }

    public void setConnectionCallback(CustomTabsActivityHelper.ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /** No session is kept, so nothing is warmed up. */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return false;
    }

    public static void open(Activity activity, CustomTabsIntent intent, Uri uri, CustomTabsActivityHelper.CustomTabsFallback fallback) {
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION), 0);
        if (services.isEmpty()) {
            fallback.openUri(activity, uri);
        } else {
            intent.intent.setPackage(services.get(0).serviceInfo.packageName);
            intent.launchUrl(activity, uri);
        }
    }
}
