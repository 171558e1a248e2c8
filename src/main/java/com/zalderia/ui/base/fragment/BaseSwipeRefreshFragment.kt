/*
 * Base fragment that swaps the loading popup for the swipe-refresh spinner and registers itself as
 * the layout's refresh listener. Subclasses supply the layout and onRefresh.
 */
package com.zalderia.ui.base.fragment

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View

abstract class BaseSwipeRefreshFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    abstract fun getSwipeRefreshLayout(): SwipeRefreshLayout?

    @CallSuper
    override fun showLoading() {
        val layout = getSwipeRefreshLayout()
        // Posted to the layout's queue so the spinner change runs on the UI thread. A null layout
        // makes this a no-op, and super is not called, so no popup appears.
        layout?.post(RefreshStartRunnable(layout))
    }

    @CallSuper
    override fun hideLoading() {
        val layout = getSwipeRefreshLayout()
        layout?.post(RefreshStopRunnable(layout))
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSwipeRefreshLayout()?.setOnRefreshListener(this)
    }

    private class RefreshStopRunnable(private val layout: SwipeRefreshLayout) : Runnable {
        override fun run() {
            layout.isRefreshing = false
        }
    }

    private class RefreshStartRunnable(private val layout: SwipeRefreshLayout) : Runnable {
        override fun run() {
            layout.isRefreshing = true
        }
    }
}
