/*
 * Holds two read-only Double values, lat and lng, that are set once when the object is built.
 */
package com.zalderia.staff.models

class UserLocation(val lat: Double, val lng: Double)
