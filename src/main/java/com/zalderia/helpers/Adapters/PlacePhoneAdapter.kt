/*
 * Lists phone numbers as rows and reports the tapped number to the TextSelectionListener given at
 * construction, which every view holder shares. setNumbers replaces the whole list and redraws.
 */
package com.zalderia.helpers.Adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalderia.bmstest.R
import com.zalderia.helpers.TextSelectionListener
import kotlinx.android.synthetic.main.item_place_phone.view.*

class PlacePhoneAdapter(private val clickListener: TextSelectionListener) : RecyclerView.Adapter<PlacePhoneAdapter.PhoneViewHolder>() {

  private val numbers: MutableList<String> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlacePhoneAdapter.PhoneViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_place_phone, parent, false)
    return PhoneViewHolder(view, clickListener)
  }

  override fun getItemCount(): Int = numbers.size

  override fun onBindViewHolder(holder: PlacePhoneAdapter.PhoneViewHolder, position: Int) {
    val number = numbers[position]
    holder.bindNumber(number)
  }

  // Clears the list and then copies the given one, so later changes to numbersList do not show. An
  // empty list leaves no rows.
  fun setNumbers(numbersList: List<String>){
    if(numbers.isNotEmpty()) {
      numbers.clear()
    }
    numbers.addAll(numbersList)
    notifyDataSetChanged()
  }

  class PhoneViewHolder(itemView: View, private val clickListener: TextSelectionListener) : RecyclerView.ViewHolder(itemView) {
    fun bindNumber(number: String) {
      itemView.placeNumber.text = number
      // Rebinding replaces the listener, so a recycled row reports its current number.
      itemView.setOnClickListener{
        clickListener.onTextSelected(number)
      }
    }
  }


}
