/*
 * Supplies a pager with one ImageView per drawable resource id, creating each page on demand and
 * removing it from the container when the pager discards it.
 */
package com.zalderia.helpers.Adapters

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ImagePagerAdapter(private val context: Context,
    private val resources: List<Int>) : PagerAdapter() {
  /**
   * A page matches its key because instantiateItem returns the view itself as that key.
   */
  override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

  override fun getCount(): Int  = resources.size

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val view = ImageView(context)
    view.setImageResource(resources[position])
    container.addView(view, 0)
    return view
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }
}
