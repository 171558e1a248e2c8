/*
 * Shows news items as a scrolling list of image cards. setNews replaces the held list, keeping
 * only items that have at least one image name. Each card loads its first image over the network
 * and opens a detail screen when tapped.
 */
package com.zalderia.helpers.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.RoundedCornersTransformation
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.api.tools.PicassoProvider
import com.zalderia.staff.models.NewsItem
import com.zalderia.ui.separatenews.SeparateNewsActivity
import kotlinx.android.synthetic.main.item_news_new.view.*

class NewsAdapter2 : RecyclerView.Adapter<NewsAdapter2.NewsViewHolder>() {

  private var newsItems: MutableList<NewsItem> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_new, parent, false)
    return NewsViewHolder(view, parent.context)
  }

  override fun getItemCount(): Int = newsItems.size

  override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
    val newsItem = newsItems[position]
    holder.bindNews(newsItem)
  }

  // Items whose imageNameList is null or empty are dropped, so positions index the filtered list
  // rather than the input. For example, three items with one lacking images give a count of two.
  fun setNews(news: List<NewsItem>){
    if(newsItems.isNotEmpty()){
        newsItems.clear()
    }
    news.forEach {
      if(!it.imageNameList.isNullOrEmpty()){
        newsItems.add(it)
      }
    }
    notifyDataSetChanged()
  }

  class NewsViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView){
    fun bindNews(newsItem: NewsItem){
      // The picture URL is the server's pictures base followed by the first image name, which
      // setNews guarantees exists.
      PicassoProvider.getPicasso(context)
          .load(APIClient.picturesUrl(context, App.getContainer().serverConfig) + newsItem.imageNameList!![0])
          .fit()
          .centerCrop()
          .placeholder(context.resources.getDrawable(R.drawable.news_placeholder))
          .transform(RoundedCornersTransformation(4, 0))
          .into(itemView.newsImage)
      // A new listener is set on every bind, so a recycled card opens the item last bound to it.
      itemView.setOnClickListener {
        context.startActivity(
            SeparateNewsActivity.createIntent(App.getAppContext(),newsItem))
      }
    }
  }


}
