/*
 * Callback that receives the selected text as one string.
 */
package com.zalderia.helpers

interface TextSelectionListener {
  fun onTextSelected(text: String)
}
