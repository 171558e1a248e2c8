/*
 * Holds one entry of the refer JSON array: a time interval label, two counts and a numeric value,
 * each read and written by Gson under the companion's keys.
 */
package com.zalderia.staff.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReferInfo {
    @SerializedName(ReferInfo.TIME_INTERVAL)
    @Expose
    var timeType: String? = ""

    @SerializedName(ReferInfo.REFERALS_NUMBER)
    @Expose
    var humanQuantity: Int? = 0

    @SerializedName(ReferInfo.PURCHASES_NUMBER)
    @Expose
    var operationQuantity: Int? = 0

    @SerializedName(ReferInfo.CHARGES_NUMBER)
    @Expose
    var value: Float? = 0f

    /**
     * This overload takes a whole number and stores it widened to a float, so 3 becomes 3.0f.
     */
    fun setValue(value: Int) {
        this.value = value.toFloat()
    }

    companion object {
        const val TIME_INTERVAL = "timeInterval"
        const val REFERALS_NUMBER = "referalsNumber"
        const val PURCHASES_NUMBER = "purchasesNumber"
        const val CHARGES_NUMBER = "chargesNumber"
    }
}
