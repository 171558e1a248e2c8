/*
 * Holds a message text and a numeric code that Gson reads from the message and code keys; they
 * start as empty text and 0.
 */
package com.zalderia.staff.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Salt {
    @SerializedName(MESSAGE)
    @Expose
    val text: String

    @SerializedName(CODE)
    @Expose
    val code: Int? = 0

    init {
        text = ""
    }

    companion object {
        const val MESSAGE = "message"
        const val CODE = "code"
    }
}
