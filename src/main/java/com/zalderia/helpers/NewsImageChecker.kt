/*
 * Reports whether any news item has at least one image name. The list and every item's image list
 * must be non-null, or the assertions throw.
 */
package com.zalderia.helpers

import com.zalderia.staff.models.NewsItem

object NewsImageChecker {
  fun hasNewsImages(news: List<NewsItem>?): Boolean {
    var showImages = false

    for (item in news!!) {
      val images = item.imageNameList!!
      if (!images.isEmpty()) {
        showImages = true
      }
    }

    return showImages
  }
}
