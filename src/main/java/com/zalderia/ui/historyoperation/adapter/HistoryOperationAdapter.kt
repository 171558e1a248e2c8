/*
 * Shows a list of operations in a RecyclerView, one item_history_operation row per entry.
 * setOperations replaces the whole list, sorts it newest first by parsing each dateOperation with
 * the shared serverFormat, and refreshes every row. onCreateViewHolder and onBindViewHolder pass
 * straight through to the public create and bind helpers.
 */
package com.zalderia.ui.historyoperation.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalderia.bmstest.R
import com.zalderia.staff.models.Operation
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class HistoryOperationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val serverFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
    }

    private var operations = mutableListOf<Operation>()

    /**
     * Any text the pattern rejects becomes the current time, so such an operation sorts ahead of
     * every operation dated in the past.
     */
    private fun parseDate(date: String?): Date {
        return try {
            serverFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date(System.currentTimeMillis())
        }
    }

    fun createOperationViewHolder(parent: ViewGroup, viewType: Int): OperationViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_history_operation, parent, false)
        return OperationViewHolder(view)
    }

    fun bindOperation(holder: OperationViewHolder, position: Int) {
        holder.bind(operations[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       bindOperation(holder as OperationViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createOperationViewHolder(parent, viewType)
    }

    override fun getItemCount() = operations.size

    /**
     * Sorting works on a copy of operationList. For two entries a day apart, the later
     * dateOperation ends up at index 0.
     */
    fun setOperations(operationList: List<Operation>) {
        operations.clear()
        // Newest operations first
        operations = operationList.sortedByDescending { parseDate(it.dateOperation) }.toMutableList()
        notifyDataSetChanged()
    }

}
