/*
 * Connects the main screen to app data. loadNews fetches news with the default credentials and
 * stores it before showing it. updateCardView chooses between showCard and hideCard from the
 * stored card, and openQrScanner passes straight back to the view.
 */
package com.zalderia.ui.main

import android.widget.Toast

import com.zalderia.App
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.models.NewsItem

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class MainPresenter(private val view: MainView) {

    fun loadNews() {
        val api = App.createApi(APIClient.defaultCredentials())
        api.getActions(object : Callback<List<NewsItem>> {
            override fun success(newsItems: List<NewsItem>, response: Response) {
                // The response is saved, then the news is read back, so the view gets the stored
                // list rather than the raw response.
                App.getContainer()
                        .newsRepository
                        .saveNews(newsItems)

                val news = App.getContainer()
                        .newsRepository
                        .news
                view.showNews(news)
            }

            override fun failure(error: RetrofitError) {
                // On failure the view is not called, so the news block keeps its current state.
                Toast.makeText(App.getAppContext(), error.message, Toast.LENGTH_LONG).show()
            }
        })
    }


    fun updateCardView() {
        val card = App.getContainer()
                .cardUseCase
                .card
        // A null or empty card number counts as no card: for example, "" leads to hideCard.
        if (card.cardNum == null || card.cardNum.equals("")) {
            view.hideCard()
        } else {
            val c = App.getContainer()
                    .cardUseCase
                    .card
            view.showCard(c)
        }
    }

    fun openQrScanner() {
        view.openQrScanner()
    }
}
