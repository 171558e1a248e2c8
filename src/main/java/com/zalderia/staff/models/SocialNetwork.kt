/*
 * Lists the two supported social networks and converts each one to and from its uppercase text
 * name.
 */
package com.zalderia.staff.models

enum class SocialNetwork {
    VK,
    FACEBOOK;

    override fun toString(): String {
        return when (this) {
            SocialNetwork.VK -> "VK"
            SocialNetwork.FACEBOOK -> "FACEBOOK"
        }
    }

    companion object {

        @JvmStatic
        fun fromString(str: String): SocialNetwork {
            when (str) {
                "VK" -> return SocialNetwork.VK
                "FACEBOOK" -> return SocialNetwork.FACEBOOK
                else -> throw RuntimeException("Invalid SocialNetwork")
            }
        }

    }
}
