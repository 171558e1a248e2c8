/*
 * Shows a card's operation history in a pull-to-refresh list, together with four summary amounts.
 * Loading starts when the view is created and again on each swipe. It stops early if no card is
 * saved; otherwise it asks the card-history API, stores the answer and fills the adapter. A
 * successful non-empty answer also goes to the presenter, which computes the totals and calls back
 * into showAmounts. When the request fails, the last stored operations are shown instead, and the
 * totals are left as they were.
 */
package com.zalderia.ui.historyoperation

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.popups.AlertDialogs
import com.zalderia.staff.api.tools.APIClient
import com.zalderia.staff.models.Operation
import com.zalderia.ui.base.fragment.BaseRecyclerFragment
import com.zalderia.ui.historyoperation.adapter.HistoryOperationAdapter
import com.zalderia.ui.widgets.DividerItemDecoration2
import kotlinx.android.synthetic.main.fragment_history_operation_list.*
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class HistoryOperationFragment : BaseRecyclerFragment(), HistoryOperationView {
    
    /**
     * Created once in onCreate, so the same instance is handed out through createAdapter each time
     * the view is built.
     */
    private lateinit var adapter: HistoryOperationAdapter
    
    private lateinit var presenter:HistoryOperationPresenter
    
    private lateinit var hostActivity:AppCompatActivity

    override fun getLayoutId() = R.layout.fragment_history_operation_list

    override fun getRecyclerView(): RecyclerView = recycler

    override fun createAdapter(): RecyclerView.Adapter<*> = adapter

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? = refresher

    override fun onRefresh() {
        loadHistory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        adapter = HistoryOperationAdapter()
        presenter = HistoryOperationPresenter(this)
        // The cast needs the host to be an AppCompatActivity, because both the toolbar setup and
        // the home button go through it.
        hostActivity = getActivity() as AppCompatActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ActivityToolbarSetup.setupToolbar(hostActivity, R.string.history_operation_title, R.drawable.ic_back,
            defaultToolbar
        )
        setupRecyclerView()
        loadHistory()
    }
    
    private fun setupRecyclerView() {
        recycler.setHasFixedSize(true)
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.addItemDecoration(
            DividerItemDecoration2(context, LinearLayoutManager.VERTICAL)
        )
    }
    
    private fun loadHistory() {
        val cardUseCase = App.getContainer().cardUseCase
        // Without a card there is nothing to ask for, so only a message is shown and the list
        // keeps its current content.
        if(cardUseCase.getCardCount() == 0) {
            AlertDialogs.showPlainMessage(context!!, getString(R.string.history_get_card))
            return
        }
        // Both callbacks below turn the indicator off again while the view exists.
        refresher.setRefreshing(true)
        App.createApi(APIClient.loadCredentials(activity))
            .getCardHistory(object : Callback<List<Operation>> {
            override fun success(operations: List<Operation>?, response: Response) {
                // Stored before the view check, so an answer that arrives after the screen was
                // left is still kept for the failure fallback.
                App.getContainer()
                    .operationStorage.save(operations)
                // The views are gone if the screen was left before the answer came.
                if (view == null) return
                // A null or empty answer leaves the previous list and totals in place.
                if (operations != null && !operations.isEmpty()) {
                    adapter.setOperations(operations.toList())
                    presenter.updateSummary(operations)
                }
                refresher.setRefreshing(false)
            }
            override fun failure(error: RetrofitError) {
                if (view == null) return
                // Falls back to what the last successful load saved; the summary amounts are not
                // recomputed on this path.
                val operations = App.getContainer()
                    .operationStorage.all
                if(operations.size != 0) {
                    adapter.setOperations(operations)
                }
                refresher.setRefreshing(false)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the toolbar's home arrow is handled here, and it behaves like the back button.
        when (item!!.itemId) {
            android.R.id.home -> {
                hostActivity.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter passes strings that are already formatted; accrued and spent are then wrapped
     * in the plus and minus string resources.
     */
    override fun showAmounts(
        accrued: String,
        available: String,
        spent: String,
        availableLater: String
    ) {
        accruedAmount.text = getString(R.string.history_operation_plus, accrued)
        availableAmount.text = available
        spentAmount.text = getString(R.string.history_operation_minus, spent)
        availableLaterAmount.text = availableLater
    }

    companion object {

        fun create(): HistoryOperationFragment {
            return HistoryOperationFragment()
        }
    }
}
