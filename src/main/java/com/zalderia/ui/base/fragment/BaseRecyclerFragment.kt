/*
 * Base list fragment that gives the subclass's RecyclerView a vertical LinearLayoutManager and a
 * new adapter each time the view is created.
 */
package com.zalderia.ui.base.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseRecyclerFragment : BaseSwipeRefreshFragment() {

    abstract fun getRecyclerView(): RecyclerView

    abstract fun createAdapter(): RecyclerView.Adapter<*>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super, so the list is set up before the refresh listener is attached.
        setupRecyclerView()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupRecyclerView() {
        val recyclerView = getRecyclerView()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = createAdapter()
    }
}
