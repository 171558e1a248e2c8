/*
 * Builds a FragmentSwitcher that adds or replaces the fragment in this manager; nothing happens
 * until the caller runs commit on it.
 */
package com.zalderia.helpers

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

fun FragmentManager.addFragment(fragment: Fragment) = FragmentSwitcher(this, fragment, FragmentSwitcher.TransactionType.ADD)

fun FragmentManager.replaceFragment(fragment: Fragment) = FragmentSwitcher(this, fragment, FragmentSwitcher.TransactionType.REPLACE)
