/*
 * Keeps the server configuration stored in preferences current, in one background pass started by
 * launchInit. The pass first tries to fetch a salt for a user with a token, and on first start
 * seeds the config from the bundled config.json. It then downloads a fresh config if the stored
 * one is missing, the salt is still missing, or the saved version differs from the build's
 * versionCode.
 */
package com.zalderia.usecases.config

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.api.tools.ConfigAPIClient
import com.zalderia.staff.helpers.StatusInfo
import com.zalderia.staff.helpers.StringUtils
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.usecases.exception.UCException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit.RetrofitError
import java.util.Collections
import java.util.Random

class ConfigLoader constructor(appContext: Context,
                               buildOptions: StatusInfo,
                               preferencesManager: PreferencesHelper) {

    private val context: Context = appContext
    private val buildOptions: StatusInfo = buildOptions
    private val preferencesManager: PreferencesHelper = preferencesManager
    /**
     * Candidate config hosts, filled once in init and reordered in place by loadFromRandomHost.
     */
    private val configUrls: ArrayList<String> = ArrayList()
    private var job: Job? = null

    /**
     * The primary host is used only when the package named by testServerPackage is installed.
     * Otherwise one of three mirrors is used. Either way the list is never empty.
     */
    init {
        if (isPackageInstalled(context, buildOptions.testServerPackage)) {
            configUrls.add("https://cfg.primary.example/v2/")
        } else {
            configUrls.add("https://cmp1.mirror.example/cmp/v2/")
            configUrls.add("https://cmp2.mirror.example/cmp/v2/")
            configUrls.add("https://cmp3.mirror.example/cmp/v2/")
        }
    }

    /**
     * Runs the load on Dispatchers.Default in GlobalScope, so the caller is not blocked and the
     * work is not tied to any lifecycle.
     */
    fun launchInit() {
        job = GlobalScope.launch(Dispatchers.Default) {
            loadConfiguration()
        }
    }

    /**
     * Any one condition is enough. For example, with a stored config and salt, a saved version of
     * 41 against a build versionCode of 42 returns true.
     */
    private fun shouldLoadConfig(): Boolean {
        val config = preferencesManager.getString2(PreferencesHelper.SettingsKeys.serverConfig, null)
        if (config == null) {
            return true
        }
        if (isSaltMissing()) {
            return true
        }
        val lastUpdateVersion = preferencesManager.getInt(PreferencesHelper.SettingsKeys.lastUpdateVersion, -1)
        if (lastUpdateVersion != buildOptions.versionCode) {
            return true
        }
        return false
    }

    /**
     * Only users with a non-empty token need a salt, so a user without one never counts as missing
     * it. This repeats the check in fetchSalt.
     */
    private fun isSaltMissing(): Boolean {
        val userCredentials = APIClient.loadCredentials(context)
        return if (!StringUtils.isNullOrEmpty(userCredentials.token)) {
            val saved = preferencesManager.getString2(PreferencesHelper.SettingsKeys.buildCheck, "")
            saved == ""
        } else {
            false
        }
    }


    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun loadConfiguration() {
        // Runs before shouldLoadConfig so that a salt fetched now already counts there. If the
        // fetch failed, isSaltMissing stays true and a config download follows.
        fetchSalt()

        if (preferencesManager.getBoolean2(PreferencesHelper.SettingsKeys.firstStart, true)) {
            //если первый запуск приложения(установка)
            val inputStream = context.assets.open("config.json")
            val configString = inputStream.bufferedReader().use { it.readText() }
            val configJson = JSONObject(configString)
            preferencesManager.putString2(PreferencesHelper.SettingsKeys.serverConfig, configJson.toString())
            preferencesManager.putBoolean2(PreferencesHelper.SettingsKeys.firstStart, false)
        }

        // Time and version are saved only after loadFromRandomHost returns, so a failed fetch
        // never marks this build as up to date.
        if (shouldLoadConfig()) {
            try {
                loadFromRandomHost()
                preferencesManager.putLong2(PreferencesHelper.SettingsKeys.lastUpdateTime, System.currentTimeMillis())
                preferencesManager.putInt2(PreferencesHelper.SettingsKeys.lastUpdateVersion, buildOptions.versionCode)
            } catch (e: UCException) {
                // Storing -1 makes the saved version differ from the build's versionCode on the
                // next run, so the download is tried again.
                preferencesManager.putInt2(PreferencesHelper.SettingsKeys.lastUpdateVersion, -1)
            }

        }
    }

    private fun loadFromRandomHost() {
        // Seeding with nanoTime gives a different order on each run, spreading requests across the
        // hosts.
        Collections.shuffle(configUrls, Random(System.nanoTime()))
        for (url in configUrls) {
            fetchConfig(url)
            return
        }
        throw UCException()
    }

    /**
     * Stores the response body as the new serverConfig. A RetrofitError becomes a UCException,
     * which loadConfiguration catches; other exceptions are not caught here.
     */
    private fun fetchConfig(address: String) {
        try {
            Log.i("AppConfig", "loadConfig from $address")
            val api = ConfigAPIClient.createConfigApi(context, address)
            val configString = APIClient.readBodyQuietly(api.getConfig(buildOptions.appId))
            preferencesManager.putString2(PreferencesHelper.SettingsKeys.serverConfig, configString)
            Log.i("AppConfig", "loadConfig ok")
        } catch (e: RetrofitError) {
            Log.i("AppConfig", "loadConfig failed")
            throw UCException(e.message, null)
        }
    }

    /**
     * Fetches only when a token exists and no salt is stored yet. A network failure is only
     * logged, leaving buildCheck empty for isSaltMissing to see.
     */
    private fun fetchSalt() {
        val userCredentials = APIClient.loadCredentials(context)
        if (!StringUtils.isNullOrEmpty(userCredentials.token)) {
            val saved = preferencesManager.getString2(PreferencesHelper.SettingsKeys.buildCheck, "")
            if (saved == "") {
                try {
                    val api = APIClient.createApi(context, userCredentials, buildOptions)
                    val salt = api.getCurrentSalt()
                    preferencesManager.putString2(PreferencesHelper.SettingsKeys.buildCheck, salt.text)
                } catch (e: RetrofitError) {
                    Log.i("AppConfig", "loadBuild failed ")
                }
            }
        }
    }
}
