/*
 * Builds the navigation tab list from JSON config values and reports whether a module is enabled.
 * getAllTabs puts tabs from the "modules" value first, then those from the "custom" value. Each
 * call parses the stored JSON again.
 */
package com.zalderia.helpers

import android.text.TextUtils
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.ui.widgets.ListItemData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

object ModuleRegistry {
  val mainId = hashModuleId("main")
  val placesId = hashModuleId("places")
  val placesMapId = hashModuleId("places_map")
  val newsId = hashModuleId("news")
  val historyId = hashModuleId("history")
  val deliveryId = hashModuleId("delivery")
  val cashbackId = hashModuleId("cashback")
  val epayId = hashModuleId("epay")
  val aboutId = hashModuleId("about")
  val referId = hashModuleId("refer")
  val profileId = hashModuleId("profile")
  val extraPaymentId = hashModuleId("extraPayment")
  val bookingId = hashModuleId("booking")

  /**
   * This id is hashed from a localized string, so it can differ by locale. The object's first use
   * also needs App's context to be ready.
   */
  private val otherId = hashModuleId(App.getAppContext().getString(R.string.tab_other))
  private val registrationId = hashModuleId("registration")
  val myCardId = hashModuleId("myCard")
  val settingsId = hashModuleId("settings")
  private val findOrCreateId = hashModuleId("findOrCreate")

  /**
   * The id depends only on the name's string hash, so the same name gives the same id on every
   * run.
   */
  fun hashModuleId(moduleId: String): Int = Math.abs(moduleId.hashCode())

  fun getAllTabs(): List<ListItemData> {
    val result = ArrayList<ListItemData>()
    val moduleTabs = buildModuleTabs()
    val customTabs = buildCustomTabs()

    if (!moduleTabs.isEmpty()) {
      result.addAll(moduleTabs)
    }

    if (!customTabs.isEmpty()) {
      result.addAll(customTabs)
    }

    return result
  }

  /**
   * Parses "modules" as a JSON array of objects with id and text. With the empty default, Gson
   * returns null.
   */
  private fun loadModules(): List<ModuleEntry>? {
    val modules = App.getContainer().preferences.getConfigValue(App.getAppContext(), "modules", "")
    return Gson().fromJson<List<ModuleEntry>>(modules, ModuleListTypeToken().getType())
  }

  @Suppress("NestedBlockDepth")
  private fun buildModuleTabs(): List<ListItemData> {
    val result = ArrayList<ListItemData>()
    loadModules()?.let {
      for (item in it) {
        // Each tab uses the stored id as its module name and the stored text as its title.
        val builder = ListItemData.builder()
          .setType(0)
          .setModuleName(item.id)
          .setTitle(item.text)
        // Tabs keep the config order, and an id not listed below adds no tab. For example, [main,
        // places] with a valid session gives home, myCard, profile and places. Without a session
        // the same config gives three tabs.
        when (item.id) {
          "main" -> {
            result.add(builder.setIconResId(R.drawable.ic_home).build())

            if (App.isSessionValid()) {
              result.add(ListItemData.builder()
                .setType(0)
                .setModuleName("myCard")
                .setIconResId(R.drawable.ic_barcode_scanner_grey)
                .setTitle("Моя карта")
                .build())
            }

            result.add(ListItemData.builder()
              .setType(0)
              .setModuleName("profile")
              .setIconResId(R.drawable.ic_profile)
              .setTitle("Личный кабинет")
              .build())
          }
          "places" -> result.add(builder.setIconResId(R.drawable.ic_partners).build())
          "places_map" -> result.add(builder.setIconResId(R.drawable.ic_maps).build())
          "about" -> result.add(builder.setIconResId(R.drawable.ic_about).build())
          "news", "history", "delivery", "booking", "epay", "cashback" -> result.add(builder.setIconResId(R.drawable.ic_percentage).build())
          "refer" -> result.add(builder.setIconResId(R.drawable.ic_friends).build())
          "settings" -> result.add(builder.setIconResId(R.drawable.ic_percentage).build())
          "extraPayment" -> if (App.isSessionValid()) {
            result.add(builder.setIconResId(R.drawable.ic_credit_card).build())
          }
        }
      }
    }
    return result
  }

  private fun buildCustomTabs(): List<ListItemData> {
    val result = ArrayList<ListItemData>()
    val customString = App.getContainer().preferences.getConfigValue(App.getAppContext(), "custom", "")
    // The parsed custom tabs are not turned into items; the result stays empty.
    val customTabs = Gson().fromJson<List<Any>>(customString, CustomTabsTypeToken().getType()) ?: return result

    return result
  }

  /**
   * Throws when the modules config is empty or missing, because the parsed null is asserted
   * non-null.
   */
  fun isModuleEnabled(moduleId: String): Boolean = loadModules()!!.any { TextUtils.equals(it.id, moduleId) }

  /**
   * The type tokens keep the generic list type for Gson, which erasure would otherwise remove.
   */
  private class ModuleListTypeToken : TypeToken<List<ModuleEntry>>()
  class CustomTabsTypeToken : TypeToken<List<Any>>()

  /**
   * A field stays null when the JSON leaves it out, which gives that tab a null module name or
   * title.
   */
  private class ModuleEntry {
    @SerializedName("id") val id: String? = null
    @SerializedName("text") val text: String? = null
  }
}
