/*
 * Holds the setup shared by the main screen fragments, with and without a card. It creates the
 * news adapter and MainPresenter in onCreate and inflates the subclass's layout. In onViewCreated
 * it wires the toolbar, the horizontal news list and the status bar, then asks the presenter for
 * news, which returns through showNews to fill or hide the news block. Subclasses supply the
 * layout id and views through abstract members, and the map and partners areas respond to taps
 * only between onResume and onPause.
 */
package com.zalderia.ui.main

import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.Adapters.NewsAdapter2
import com.zalderia.helpers.NewsImageChecker
import com.zalderia.helpers.util.hideView
import com.zalderia.helpers.util.showView
import com.zalderia.staff.models.NewsItem
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.base.fragment.BaseFragment

/**
 * The base (abstract) MainFragment class.
 */
abstract class MainFragmentBase : BaseFragment(), MainView {

    /**
     * Assigned in onViewCreated by casting the host activity, so it is usable only after that
     * point; a host of another type fails the cast there.
     */
    lateinit var mainActivity: MainActivity
    private lateinit var newsAdapter: NewsAdapter2
    /**
     * Created in onCreate, before any view callback that uses it, with this fragment as its
     * MainView.
     */
    protected lateinit var presenter: MainPresenter

    abstract val partnersLayout: RelativeLayout
    abstract val mapLayout: RelativeLayout
    /**
     * Nullable, so a layout without a news list skips the list setup and showNews returns early.
     */
    abstract val newsList: RecyclerView?
    abstract val newsBlock: View?

    abstract fun getLayoutResId(): Int

    override fun getLayoutId(): Int {
        return getLayoutResId()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed for onOptionsItemSelected to receive the home button, which opens the drawer.
        setHasOptionsMenu(true)
        newsAdapter = NewsAdapter2()
        presenter = MainPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainActivity = activity as MainActivity
        ActivityToolbarSetup.setupToolbar(mainActivity, R.string.app_name,
                R.drawable.ic_menu)

        val recyclerView = newsList
        if (recyclerView != null) {
            recyclerView.adapter = newsAdapter
            val lm = LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = lm
        }

        // The status bar color can only be set from API 21 (Lollipop) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = (activity as MainActivity).window
            window.statusBarColor = resources.getColor(R.color.transparent)
        }
        super.onViewCreated(view, savedInstanceState)

        // News loads asynchronously, and the result comes back through showNews.
        presenter.loadNews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The activity must hold a DrawerLayout with id R.id.root.
                val drawerLayout = mainActivity.findViewById<DrawerLayout>(R.id.root)
                drawerLayout.openDrawer(Gravity.START)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showNews(news: List<NewsItem>) {
        if (newsList == null) {
            return
        }
        // The block is shown only when the list is non-empty and the checker reports images.
        // Otherwise it is hidden, and the adapter keeps its previous items.
        if (!news.isEmpty() && NewsImageChecker.hasNewsImages(news)) {
            val nl = newsBlock
            if (nl != null) {
                nl.showView()
            }
            newsAdapter.setNews(news)
        } else {
            val block = newsBlock
            if (block != null) {
                block.hideView()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The listeners are set here and removed in onPause, so the map and places screens open
        // only while the fragment is resumed.
        mapLayout.setOnClickListener { mainActivity.showPlacesMap(true) }
        partnersLayout.setOnClickListener { mainActivity.showPlaces(true) }
    }

    override fun onPause() {
        mapLayout.setOnClickListener(null)
        partnersLayout.setOnClickListener(null)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
