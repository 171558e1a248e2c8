/*
 * Supplies the geo-push feature with its settings, notification texts and stored state. Settings
 * are read through preferencesManager.getConfigValue under keys of the form geoPushParams/name,
 * each with a string default, and are re-read on every access. Texts that depend on the user
 * choose a variant by whether any Card row exists in storage. The enabled flag and the
 * notification status are read from and written to geoPushStorage.
 */
package com.zalderia.usecases.geopush

import android.content.Context
import com.zalderia.staff.database.storage.GeoPushStorage
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.Card
import com.zalderia.staff.models.GeoPushNotificationStatus
import com.zalderia.staff.models.Place
import com.evvanor.orm.ModelDatabase

class GeoPushUC(appContext: Context, private val storage: ModelDatabase,
                private val geoPushStorage: GeoPushStorage,
                private val preferencesManager: PreferencesHelper) {

    private val context = appContext


    val nearbyPlaces: List<Place>
        get() {
            // Returns every stored Place row; nothing here filters them by distance.
            return storage.getAsList(Place::class.java)
        }

    val isGeoPushEnabled: Boolean
        get() = geoPushStorage.isGeoPushEnabled

    //интервал между попытками получения гео-точки
    val retryIntervalMinutes: Int
        get() {
            val valueRetryMinutes = preferencesManager.getConfigValue(context,
                    PreferencesHelper.ParamKeys.geoPushParams + "/" + PreferencesHelper.ParamKeys.geoPushLocationUpdateInterval, "5")

            // Defaults to 5 minutes when the key is absent. Unlike maxNotifications, this getter
            // does not catch NumberFormatException.
            return Integer.parseInt(valueRetryMinutes)
        }

    //интервал между пушами
    val notificationIntervalMinutes: Int
        get() {
            val valueIntervalMinutes = preferencesManager.getConfigValue(context,
                    PreferencesHelper.ParamKeys.geoPushParams + "/" + PreferencesHelper.ParamKeys.geoPushSilentTimeout, "30")

            return Integer.parseInt(valueIntervalMinutes)
        }

    val geoPushMessage: String
        get() {

            // With a stored card, the template adds $first_name and $balance; without one, a
            // generic template is used. Placeholders are left unfilled in the returned text.
            val userCard = storage.getFirst(Card::class.java)

            if (userCard == null) {
                return preferencesManager.getConfigValue(context,
                        PreferencesHelper.ParamKeys.geoPushParams + "/" + PreferencesHelper.ParamKeys.geoPushTextNotAuthorized, "Получите бонусы за покупки в \$retail_point_name: \$retail_point_address - \$distance метров")
            } else {
                return preferencesManager.getConfigValue(context,
                        PreferencesHelper.ParamKeys.geoPushParams + "/" + PreferencesHelper.ParamKeys.geoPushText, "\$first_name! Получите бонусы за покупки по Вашей карте в \$retail_point_name: \$retail_point_address - \$distance метров. Баланс \$balance")
            }
        }


    val geoTitle: String
        get() = preferencesManager.getConfigValue(context,
                PreferencesHelper.ParamKeys.geoPushParams + "/" + PreferencesHelper.ParamKeys.geoPushTitle, "Hello!")


    val amountText: String
        get() {
            // Without a card, the bracketed placeholder is returned. With one, the amount is
            // formatted to two decimals in the default locale, so 1234.5 becomes 1234.50, or uses
            // a comma separator in some locales.
            val userCard = storage.getFirst(Card::class.java) ?: return "[amount]"

            return String.format("%.2f", userCard.amount)
        }

    val cardFirstName: String
        get() {
            val userCard = storage.getFirst(Card::class.java) ?: return "[first_name]"

            // A null firstName becomes an empty string, whereas a missing card returns
            // [first_name].
            return userCard.firstName.orEmpty()
        }

    val cardLastName: String
        get() {

            val userCard = storage.getFirst(Card::class.java) ?: return "[last_name]"

            return userCard.lastName.orEmpty()
        }


    val geoPushStatus: GeoPushNotificationStatus?
        get() = geoPushStorage.loadStatus()


    val maxNotifications: Int
        get() {
            var maxCountString = preferencesManager.getConfigValue(context,
                    PreferencesHelper.ParamKeys.geoPushParams + "/" + PreferencesHelper.ParamKeys.geoPushMaxPerDay, "10")


            // Falls back to 10, the same as the default, when the config value is not a number.
            try {
                return Integer.parseInt(maxCountString)
            } catch (e: NumberFormatException) {
                return 10
            }

        }

    fun disableGeoPush() {
        geoPushStorage.setGeoPushEnabled(false)
    }

    fun setGeoPushStatus(value: GeoPushNotificationStatus) {
        geoPushStorage.saveStatus(value)
    }

}
