/*
 * Runs one fragment transaction into the flContainer view and tags the fragment with its class
 * name.
 */
package com.zalderia.helpers

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.zalderia.bmstest.R

class FragmentSwitcher(private val fm: FragmentManager, private val fragment: Fragment, private val type: TransactionType) {

  fun commit() {
    val transaction = fm.beginTransaction()

    // Only replacements go on the back stack, so Back undoes a replace but not an add.
    if (type == TransactionType.ADD) transaction.add(R.id.flContainer, fragment, fragment.javaClass.name)
    else {
      transaction.replace(R.id.flContainer, fragment, fragment.javaClass.name)
      transaction.addToBackStack(fragment.javaClass.name)
    }
    transaction.commit()
  }

  enum class TransactionType {
    ADD, REPLACE
  }
}
