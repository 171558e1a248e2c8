/*
 * Builds a list of server URLs and a list of picture asset paths once, in the constructor, and
 * keeps the context, settings and preferences it was given. Which URLs are listed depends on
 * whether the package named in settings is installed on the device.
 */
package com.zalderia.usecases.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ServerConfig {
    private List<String> serverUrls = new ArrayList<>();
    private List<String> pictureAssets = new ArrayList<>();
    private Context context;
    private StatusInfo settings;
    private PreferencesHelper preferences;

    public ServerConfig(Context context, StatusInfo settings, PreferencesHelper preferences) {
        this.context = context;
        this.settings = settings;
        String testServerPackage = settings.testServerPackage;
        // A single URL is used when the package named by settings.testServerPackage is installed.
        // Otherwise three URLs are listed in this order.
        if (isPackageInstalled(context, testServerPackage)) {
            serverUrls.add("http://cfg.config-service.example/");
        } else {
            serverUrls.add("http://cmp1.backend-service.example/cmp/");
            serverUrls.add("http://cmp2.backend-service.example/cmp/");
            serverUrls.add("http://cmp3.backend-service.example/cmp/");
        }
        // The four asset paths are added in this order in both branches.
        pictureAssets.add("pictures/xhdpi_bg");
        pictureAssets.add("pictures/xhdpi_bg2");
        pictureAssets.add("pictures/xhdpi_logo");
        pictureAssets.add("pictures/xhdpi_logo_small");

        this.preferences = preferences;
    }

    /**
     * Treats the package as installed only when getPackageInfo returns without throwing; a missing
     * package or any other exception gives false.
     */
    private static boolean isPackageInstalled(Context context, String id) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            // The returned info is not needed; only whether the lookup throws matters.
            pm.getPackageInfo(id, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
}
