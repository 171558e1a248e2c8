/*
 * Accepts only a non-null string that wholly matches Android's e-mail address pattern.
 */
package com.zalderia.helpers

import android.util.Patterns

/**
 * Checks that a text is an e-mail address.
 */
class EmailValidator {
    fun isValid(email: String?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
