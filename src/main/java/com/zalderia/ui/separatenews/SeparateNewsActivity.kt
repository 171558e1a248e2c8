/*
 * Shows one news item passed in the intent: its title, HTML text and first image, then a list of
 * the places it applies to. onCreate starts a SeparateNewsPresenter with this activity as its view
 * and keeps the returned Job, which onDestroy cancels. Results come back through showPlaces or
 * showEmpty, and a tapped place opens PlaceActivity.
 */
package com.zalderia.ui.separatenews

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.PlaceSelectionListener
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.api.tools.PicassoProvider
import com.zalderia.staff.models.NewsItem
import com.zalderia.staff.models.Place
import com.zalderia.ui.place.PlaceActivity
import com.zalderia.ui.separatenews.adapter.PlacesAdapter
import kotlinx.android.synthetic.main.activity_separate_news.*
import kotlinx.coroutines.Job

/**
 * One news item with the places it applies to; a place opens its details.
 */
class SeparateNewsActivity : AppCompatActivity(), SeparateNewsView, PlaceSelectionListener {
    companion object {
        /**
         * The item travels as a Parcelable under the "news" key, which onCreate reads back.
         */
        @JvmStatic
        fun createIntent(context: Context, newsItem: NewsItem): Intent =
                Intent(context, SeparateNewsActivity::class.java).putExtra("news", newsItem)
    }

    private val adapter = PlacesAdapter(this)
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_separate_news)
        ActivityToolbarSetup.setupToolbar(this, R.string.news_title, R.drawable.ic_back, toolbar)

        val newsItem = intent.getParcelableExtra<NewsItem>("news")
        separateNewsTitle.text = newsItem.title
        // orEmpty turns null content into an empty text.
        separateNewsText.text = Html.fromHtml(newsItem.content.orEmpty())
        // Only the first image name is used, appended to the pictures base URL. A missing list or
        // name skips loading, and a failed load shows the error drawable.
        newsItem.imageNameList?.firstOrNull()?.let {
            PicassoProvider.getPicasso(this).load(APIClient.picturesUrl(this, App.getContainer().serverConfig) + it)
                    .error(R.drawable.ic_image_loading_error).into(separateNewsImage)
        }
        separateNewsPlaces.layoutManager = LinearLayoutManager(this)
        separateNewsPlaces.adapter = adapter
        job = SeparateNewsPresenter(this).getPlaces(newsItem)
        // With no Job returned there is nothing to wait for, so the empty state is shown at once.
        if (job == null) showEmpty()
    }

    override fun onDestroy() {
        // Cancels the places request so its result does not reach a destroyed activity.
        job?.cancel()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showPlaces(places: List<Place>) {
        // An empty list is handled the same way as no result.
        if (places.isEmpty()) {
            showEmpty()
        } else {
            adapter.setPlaces(places)
            separateNewsEmpty.visibility = View.GONE
        }
    }

    override fun showEmpty() {
        adapter.setPlaces(emptyList())
        separateNewsEmpty.visibility = View.VISIBLE
    }

    override fun onPlaceSelected(place: Place) {
        startActivity(PlaceActivity.createIntent(this, place))
    }
}
