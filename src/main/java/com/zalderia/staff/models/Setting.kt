/*
 * Holds a name and an rgb string, which Gson maps from keys of the same names; both default to
 * empty text.
 */
package com.zalderia.staff.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Setting {
    @SerializedName(NAME)
    @Expose
    var name: String? = ""
    @SerializedName(RGB)
    @Expose
    var rgb: String? = ""

    companion object {
        const val NAME = "name"
        const val RGB = "rgb"
    }
}
