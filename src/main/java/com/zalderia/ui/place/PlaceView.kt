/*
 * Callbacks the presenter uses to push rules text and news into the screen.
 */
package com.zalderia.ui.place

import com.zalderia.staff.models.NewsItem

interface PlaceView {

  fun showRules(rules : String)
  fun showNews(news: List<NewsItem>)
}
