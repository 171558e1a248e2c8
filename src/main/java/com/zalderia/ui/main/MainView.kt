package com.zalderia.ui.main

import com.zalderia.staff.models.Card
import com.zalderia.staff.models.NewsItem

/**
 * This interface defined contract between MainView and MainPresenter
 */
interface MainView {

    /**
     * Called only when the stored card has a non-empty number; hideCard is called otherwise.
     */
    fun showCard(card: Card)

    fun showNews(news: List<NewsItem>)

    // No action by default
    fun openQrScanner() {}

    fun hideCard()
}
