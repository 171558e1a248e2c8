/*
 * Shows the card's operation history in a vertical list, with pull-to-refresh and a dialog that
 * narrows the list by date range, operation type and status. Each resume reloads. With no card
 * registered it only shows a prompt; otherwise it requests the history and saves a successful
 * result to the operation storage. On failure it shows what that storage already holds. The filter
 * choices and dates live in fields that the dialog receives and returns through applyFilters,
 * which reads matching operations from storage rather than from the adapter.
 */
package com.zalderia.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.popups.FilterDialog;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.models.Operation;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.historyoperation.adapter.HistoryAdapterOld;
import com.zalderia.ui.widgets.DividerItemDecoration2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryFragment extends BaseFragment {

    @BindView(R.id.list) RecyclerView mList;
    @BindView(R.id.empty) TextView mEmpty;
    @BindView(R.id.progress) ProgressBar mProgress;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.filter)
    TextView filter;

    private HistoryAdapterOld adapter;
    /**
     * Each key maps to whether that operation type is included; every load sets all entries back
     * to true.
     */
    private Map<Operation.Types, Boolean> typeFilters = new HashMap<>();
    private Map<Operation.Statuses, Boolean> statusFilters = new HashMap<>();
    /**
     * Both dates stay null, passed on as such to the dialog and the storage filter, until the
     * dialog returns chosen dates.
     */
    private Date fromDate = null;
    private Date toDate = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ThemeColors.applyTextColorFromParams(getContext(), mEmpty, R.color.activity_text_color);
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadHistory runs both from this listener and directly on every resume, so returning to
        // the fragment always refetches.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadHistory());
        loadHistory();
    }

    @Override
    public void onPause() {
        mSwipeRefreshLayout.setOnRefreshListener(null);
        super.onPause();
    }

    /**
     * Writes into whichever maps are current, including maps handed back earlier by the dialog,
     * leaving all four types and three statuses selected.
     */
    private void applyDefaultFilters() {
        typeFilters.put(Operation.Types.PAYMENT, true);
        typeFilters.put(Operation.Types.DEPOSIT, true);
        typeFilters.put(Operation.Types.CASHBACK, true);
        typeFilters.put(Operation.Types.EQUALIZING, true);
        statusFilters.put(Operation.Statuses.READY, true);
        statusFilters.put(Operation.Statuses.PROCESSED, true);
        statusFilters.put(Operation.Statuses.CANCEL, true);
    }

    private void setupList() {
        mList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(layoutManager);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.addItemDecoration(new DividerItemDecoration2(getContext(), LinearLayoutManager.VERTICAL));
        adapter = new HistoryAdapterOld(getContext());
        mList.setAdapter(adapter);
        mProgress.setVisibility(View.VISIBLE);
        mEmpty.setVisibility(View.GONE);
        // The filter click listener is attached once per view, unlike the refresh listener, which
        // is tied to resume and pause.
        filter.setOnClickListener(view-> onFilterClick(view));
    }

    private void onFilterClick(View v) {
        // The dialog gets the current maps and dates so it opens with the last choices, and its
        // callback routes the new choices to applyFilters.
        FilterDialog filterDialog = new FilterDialog((fromDate, toDate, types, statuses) -> applyFilters(fromDate, toDate, types, statuses), typeFilters, statusFilters, fromDate, toDate);
        filterDialog.show(getActivity());
    }

    private void applyFilters(Date fromDate, Date toDate, Map<Operation.Types, Boolean> types,
                              Map<Operation.Statuses, Boolean> statuses) {
        // The choices are kept so the next dialog opens with them, until the next loadHistory
        // resets every type and status to true.
        this.typeFilters = types;
        this.statusFilters = statuses;
        this.fromDate = fromDate;
        this.toDate = toDate;
        // The filter runs over the operation storage, so it covers whatever the last successful
        // load saved.
        adapter.setOperations(App.getContainer().getOperationStorage().filter(fromDate, toDate, types, statuses));
    }

    private void loadHistory() {
        applyDefaultFilters();
        // With zero cards no request is made: the prompt replaces the empty text and any running
        // refresh spinner is stopped.
        if(App.getContainer().getCardUseCase().getCardCount() == 0) {
            mProgress.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.setText(R.string.history_get_card);
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Restores the normal empty message, because an earlier load with no card may have left
        // the prompt text.
        mEmpty.setText(R.string.history_empty);
        App.createApi(APIClient.loadCredentials(getActivity())).getCardHistory(new Callback<List<Operation>>() {
            @Override
            public void success(List<Operation> operations, Response response) {
                handleHistory(operations, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Fall back to the stored operations
                List<Operation> operations = App.getContainer().getOperationStorage().getAll();
                // Neither the server nor the storage has anything to show, so the empty view is
                // displayed.
                if(operations.size() == 0) {
                    mProgress.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    adapter.setOperations(operations);
                    filter.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.GONE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            public void handleHistory(List<Operation> operations, Response response) {
                // The response is saved before it is displayed, so a later failed load and the
                // filter dialog work from this data.
                App.getContainer().getOperationStorage().save(operations);
                if(operations != null && operations.size() > 0) {
                    adapter.setOperations(operations);
                    mProgress.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.GONE);
                    filter.setVisibility(View.VISIBLE);
                } else {
                    mProgress.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
