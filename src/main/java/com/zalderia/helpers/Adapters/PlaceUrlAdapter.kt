/*
 * Lists web addresses as rows and passes the tapped address to the UrlClickListener supplied at
 * construction. setUrls swaps in a new list and redraws all rows.
 */
package com.zalderia.helpers.Adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalderia.bmstest.R
import kotlinx.android.synthetic.main.item_place_url.view.*

class PlaceUrlAdapter(private val clickListener: UrlClickListener) : RecyclerView.Adapter<PlaceUrlAdapter.UrlViewHolder>() {

  private val urls: MutableList<String> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceUrlAdapter.UrlViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_place_url, parent, false)
    return UrlViewHolder(view, clickListener)
  }

  override fun getItemCount(): Int = urls.size

  override fun onBindViewHolder(holder: PlaceUrlAdapter.UrlViewHolder, position: Int) {
    val url = urls[position]
    holder.bindUrl(url)
  }

  // Copies urlList into the held list after clearing it, so duplicates are kept and later edits to
  // the caller's list are not seen.
  fun setUrls(urlList: List<String>){
    if(urls.isNotEmpty()) {
      urls.clear()
    }
    urls.addAll(urlList)
    notifyDataSetChanged()
  }

  class UrlViewHolder(itemView: View, private val clickListener: UrlClickListener) : RecyclerView.ViewHolder(itemView) {
    fun bindUrl(url: String) {
      itemView.placeWebUrl.text = url
      itemView.setOnClickListener{
        clickListener.onUrlClick(url)
      }
    }
  }

  // Implemented by the owner to act on a tapped address. The adapter passes only the text shown in
  // the row.
  interface UrlClickListener {
    fun onUrlClick(url: String)
  }
}
