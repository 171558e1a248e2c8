/*
 * Base fragment that inflates the subclass layout, stays on the event bus while resumed, and shows
 * a loading popup or the soft keyboard through its host activity. showLoading and hideLoading
 * share loadingPopup, which onDestroy clears.
 */
package com.zalderia.ui.base.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.zalderia.events.BusProvider
import com.zalderia.popups.LoadingPopup
import com.zalderia.ui.contract.LoadingContract

abstract class BaseFragment: Fragment(), LoadingContract {

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        val fm = activity!!.supportFragmentManager
        Log.i("FRAGMENTSCOUNT", fm.backStackEntryCount.toString())
        // Paired with onPause, so bus events reach it only while resumed.
        BusProvider.getBus().register(this)
    }

    override fun onPause() {
        BusProvider.getBus().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingPopup = null
    }

    open fun onFragmentReady() {}

    /**
     * The view made in onCreateView; only between onCreateView and onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * Returns the first visible fragment in the activity's manager list, which may be this one.
     * Returns null if detached or if none is visible.
     */
    fun findVisibleFragment(): Fragment? {
        if (activity != null) {
            val fm = activity!!.supportFragmentManager
            if (fm != null) {
                val fragments = fm.fragments
                for (fragment in fragments) {
                    if (fragment != null && fragment.isVisible) {
                        return fragment
                    }
                }
            }
        }
        return null
    }

    private var loadingPopup: LoadingPopup? = null

    override fun showLoading() {
        // If a popup is already showing there is nothing to do, so repeated calls show only one
        // popup.
        if (loadingPopup?.dialog?.isShowing == true) {
            return
        }
        loadingPopup = LoadingPopup()


        if (loadingPopup?.dialog?.isShowing == true) {
            return
        }
        if (!loadingPopup!!.isAdded) {
            // Needs an attached activity; the !! throws otherwise.
            loadingPopup!!.showIfNotShown(activity!!)
        }
    }

    override fun hideLoading() {
        if (loadingPopup?.dialog?.isShowing == true) {
            // Allowing state loss lets this run after the activity has saved its state.
            loadingPopup?.dismissAllowingStateLoss()
        }
        // Dropped either way so the next showLoading starts fresh.
        loadingPopup = null
    }


    open fun showKeyboard(viewToFocus: View) {
        // Focus first so the keyboard targets this view.
        viewToFocus.requestFocus()
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT)
    }

    open fun hideKeyboard() {
        val imm = activity!!
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        //Find the currently focused view, so we can grab the correct window token from it.
        val view = activity!!.currentFocus
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
