/*
 * Loads data for the place screen and pushes it to a PlaceView: news comes from the network, and
 * rules are built synchronously from the place's units.
 */
package com.zalderia.ui.place

import android.widget.Toast
import com.zalderia.App
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.models.NewsItem
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class PlacePresenter(val view : PlaceView) {

  fun loadNews(){
    // A new API client with default credentials is built on every call; success or failure runs
    // later in the callback.
    val api = App.createApi(APIClient.defaultCredentials())
    api.getActions(object : Callback<List<NewsItem>> {
      override fun success(newsItems: List<NewsItem>, response: Response) {
        // The view gets the list re-read from storage after saving, not the raw response.
        App.getContainer().newsRepository.saveNews(newsItems)
        val news = App.getContainer().newsRepository.news
        view.showNews(news)
      }

      override fun failure(error: RetrofitError) {
        Toast.makeText(App.getAppContext(), error.message, Toast.LENGTH_LONG).show()
      }

    })
  }

  fun loadRules(id: Int){
    val units = App.getContainer().placeUseCase.getPlaceUnits(id)
    val stringBuilder = StringBuilder()
    // Every title ends in a newline, so units "A" and "B" give "A\nB\n", and no units give an
    // empty string.
    units.forEach { stringBuilder.append(it.title + "\n") }
    view.showRules(stringBuilder.toString())
  }

}
