/*
 * Attaches a fixed phone mask to an EditText, so typed digits fill the slots in order.
 */
package com.zalderia.helpers.util

import android.widget.EditText
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

fun EditText.applyPhoneMask(){
  // Each underscore is one digit slot, ten in all; "+7 (" and the separators are fixed text.
  val mask = PhoneNumberUnderscoreSlotsParser().parseSlots("+7 (___) ___-__-__")
  val maskImpl = MaskImpl.createTerminated(mask)
  // Once all ten slots are filled, further input is refused.
  maskImpl.isForbidInputWhenFilled = true
  val formatWatcher = MaskFormatWatcher(maskImpl)
  formatWatcher.installOn(this)
}
