/*
 * Carries one social network profile between components in three forms: a Parcel, a Bundle keyed
 * by the companion constants, and a readable toString. The Parcel path writes the seven strings
 * and then the network name, and the Parcel constructor reads them back in that same order, so the
 * two lists must change together. fromBundle copies only the keys that are present and leaves the
 * defaults for any that are absent.
 */
package com.zalderia.staff.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class SocialInfo(): Parcelable{
    /**
     * Defaults to VK when neither a new object nor a Bundle without this key sets a network.
     */
    var socialNetwork: SocialNetwork = SocialNetwork.VK
    var userId: String? = ""
    var token: String? = ""
    var phone: String? = ""
    var name: String? = ""
    var surname: String? = ""
    var email: String? = ""
    var birthday: String? = ""

    /**
     * Fields are read in exactly the order writeToParcel writes them, socialNetwork last.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readString()
        token = parcel.readString()
        phone = parcel.readString()
        name = parcel.readString()
        surname = parcel.readString()
        email = parcel.readString()
        birthday = parcel.readString()
        // This name is not null after writeToParcel, because that method writes
        // socialNetwork.toString(); an unknown name makes fromString throw.
        socialNetwork = SocialNetwork.fromString(parcel.readString()!!)
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        // Stores the enum by its text name so that fromBundle can convert it back with fromString.
        bundle.putString(SOCIAL_NETWORK, socialNetwork.toString())
        bundle.putString(USER_ID, userId)
        bundle.putString(TOKEN, token)
        bundle.putString(PHONE, phone)
        bundle.putString(NAME, name)
        bundle.putString(SURNAME, surname)
        bundle.putString(EMAIL, email)
        bundle.putString(BIRTHDAY, birthday)

        return bundle
    }

    override fun toString(): String {
        return "SocialInfo{" +
                "socialNetwork=" + socialNetwork +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", email='" + email + '\'' +
                ", birthday='" + birthday + '\'' +
                '}'
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(token)
        parcel.writeString(phone)
        parcel.writeString(name)
        parcel.writeString(surname)
        parcel.writeString(email)
        parcel.writeString(birthday)
        // This is written last to match the constructor's read order; moving it would shift every
        // string that is read.
        parcel.writeString(socialNetwork.toString())
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose a static CREATOR field, which the Android
     * Parcelable framework looks up to rebuild SocialInfo objects.
     */
    companion object CREATOR : Parcelable.Creator<SocialInfo> {
        override fun createFromParcel(parcel: Parcel): SocialInfo {
            return SocialInfo(parcel)
        }

        override fun newArray(size: Int): Array<SocialInfo?> {
            // Returns an array of the requested size with every slot null.
            return arrayOfNulls(size)
        }

        const val SOCIAL_NETWORK = "socialNetwork"
        const val USER_ID = "userId"
        const val TOKEN = "token"
        const val PHONE = "phone"
        const val NAME = "name"
        const val SURNAME = "surname"
        const val EMAIL = "email"
        const val BIRTHDAY = "birthday"

        @JvmStatic
        fun fromBundle(b: Bundle): SocialInfo {
            val res = SocialInfo()

            if (b.containsKey(SOCIAL_NETWORK)) {
                res.socialNetwork = SocialNetwork.fromString(b.getString(SOCIAL_NETWORK)!!)
            }

            if (b.containsKey(USER_ID)) {
                res.userId = b.getString(USER_ID) ?: ""
            }

            if (b.containsKey(TOKEN)) {
                res.token = b.getString(TOKEN) ?: ""
            }

            if (b.containsKey(PHONE)) {
                res.phone = b.getString(PHONE) ?: ""
            }

            if (b.containsKey(NAME)) {
                res.name = b.getString(NAME) ?: ""
            }

            if (b.containsKey(SURNAME)) {
                res.surname = b.getString(SURNAME) ?: ""
            }

            if (b.containsKey(EMAIL)) {
                res.email = b.getString(EMAIL) ?: ""
            }

            if (b.containsKey(BIRTHDAY)) {
                res.birthday = b.getString(BIRTHDAY) ?: ""
            }

            return res
        }
    }
}
