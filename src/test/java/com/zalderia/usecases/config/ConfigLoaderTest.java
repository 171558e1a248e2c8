/*
 * Checks that ConfigLoader, started with launchInit, writes the bundled config into preferences
 * and finishes even when no config host answers. launchInit returns before its work is done, so
 * the test polls lastUpdateVersion every 50 ms for up to 20 seconds until it reads -1. It then
 * checks firstStart and two config values.
 */
package com.zalderia.usecases.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferencesHelper preferences = new PreferencesHelper(context);

    @Test
    public void seedsTheConfigFromTheBundledFileAndKeepsItWhenNoConfigHostAnswers() throws Exception {
        new ConfigLoader(context, new StatusInfo("http://127.0.0.1:9/", 331, "com.zalderia.bmstest",
                "com.zalderia.privilege.testserverapp"), preferences).launchInit();

        long deadline = System.currentTimeMillis() + 20000;
        while (preferences.getInt(SettingsKeys.lastUpdateVersion, 0) != -1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }

        assertEquals(-1, preferences.getInt(SettingsKeys.lastUpdateVersion, 0));
        assertEquals(false, preferences.getBoolean2(SettingsKeys.firstStart, true));
        assertEquals("http://127.0.0.1:8447", new PreferencesHelper(context).getConfigValue(context, PreferencesHelper.ParamKeys.apiAddress, ""));
        // "features/qrPayment" is a path into the nested config that getConfigValue resolves.
        assertEquals("enable", new PreferencesHelper(context).getConfigValue(context, "features/qrPayment", ""));
    }
}
