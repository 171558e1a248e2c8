/*
 * Holds a country code and a phone number as two nullable, read-only strings.
 */
package com.zalderia.staff.models

class ParsedPhoneNumber(
        val countryCode: String?,
        val phoneNumber: String?
)
