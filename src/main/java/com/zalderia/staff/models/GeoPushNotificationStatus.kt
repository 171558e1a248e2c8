/*
 * Pairs a last-notified Calendar with a mutable list of integers.
 */
package com.zalderia.staff.models

import java.util.Calendar

data class GeoPushNotificationStatus
(
    val lastNotified: Calendar,
    val placesPushedToday: MutableList<Int>
)
