/*
 * Holds a customer's profile fields and lets Android pass them between components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.zalderia.uimodels

import android.os.Parcel
import android.os.Parcelable

class User(


        var firstName: String = "",
                var surName: String = "",
                var phoneNumber: String = "",

        var email: String = "",
        var marketingConsent: Boolean = false,
        var plasticCardNumber: String = "",

        var rrn:String = "") : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string read back becomes
     * an empty string, so every field ends up non-null.
     */
    constructor(parcel: Parcel) : this() {
        firstName = parcel.readString() ?: ""
        surName = parcel.readString() ?: ""
        phoneNumber = parcel.readString() ?: ""
        email = parcel.readString() ?: ""
        plasticCardNumber = parcel.readString() ?: ""
        marketingConsent = parcel.readInt() == 1
        rrn = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(surName)
        parcel.writeString(phoneNumber)
        parcel.writeString(email)
        parcel.writeString(plasticCardNumber)
        // Consent travels as the int 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(if (marketingConsent) 1 else 0)
        parcel.writeString(rrn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }


}
