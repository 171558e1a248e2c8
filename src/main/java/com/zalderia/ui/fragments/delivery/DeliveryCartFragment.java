/*
 * Shows the goods in one place's cart as a list with a running total, and lets the user change
 * quantities or go on to an order. The place id given at construction selects the cart.
 * refreshSummary reloads the item-to-quantity map from the cart repository, hands it to the
 * adapter and recomputes the total shown in summText. Each add or remove from the adapter, and
 * each swipe-to-refresh, writes through the repository first and then calls refreshSummary, so the
 * screen is rebuilt from stored data rather than edited locally.
 */
package com.zalderia.ui.fragments.delivery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.Adapters.CartAdapter;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.ui.activities.DeliveryCartActivity;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.widgets.DividerItemDecoration2;
import com.zalderia.usecases.cart.CartActionListener;

import java.util.Map;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class DeliveryCartFragment extends BaseFragment {
    /**
     * Maps each goods item to its quantity; loadCart replaces the whole map on each refresh
     * instead of updating it in place.
     */
    private TreeMap<GoodsItem, Integer> cartItems;
    private String placeId;
    private CartAdapter adapter;

    /**
     * The place id arrives only through this constructor and is kept in this field for every
     * repository call.
     */
    public DeliveryCartFragment(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come first, because setupRecycler and refreshSummary both dereference the
        // bound view fields.
        ButterKnife.bind(this, view);
        // The adapter is created here, and refreshSummary calls setGoodsCounts on it next, so
        // swapping these two calls would dereference a null adapter.
        setupRecycler();
        refreshSummary();
    }

    private void loadCart() {
        cartItems = App.getContainer().getCartRepository().getCartGoods(placeId);
    }

    /**
     * Sums quantity times price over the cart, parsing each price string as a whole number, so a
     * price that is not a decimal integer makes parseInt throw NumberFormatException. Example: 2
     * of price "150" and 1 of price "40" give 2*150 + 1*40 = 340. An empty cart gives 0.
     */
    private int calculateTotal() {
        int total = 0;
        for (Map.Entry<GoodsItem, Integer> cartItem : cartItems.entrySet()) {
            total += cartItem.getValue() * Integer.parseInt(cartItem.getKey().getPrice());
        }
        return total;
    }

    /**
     * loadCart must replace cartItems before the adapter and calculateTotal read it, or both would
     * show the previous cart.
     */
    private void refreshSummary() {
        loadCart();
        adapter.setGoodsCounts(cartItems);
        summText.setText(String.valueOf(calculateTotal()));
    }

    private void setupRecycler() {
        recyclerItems.setHasFixedSize(true);
        recyclerItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerItems.setItemAnimator(new DefaultItemAnimator());
        recyclerItems.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerItems.setNestedScrollingEnabled(false);
        adapter = new CartAdapter(getContext(), cartItems, new CartActionListener() {
            @Override
            public void onAddToCart(GoodsItem item) {
                // The repository is changed first, so the refreshSummary that follows reads the
                // new quantity back.
                App.getContainer().getCartRepository().addToCart(item);
                DeliveryCartFragment.this.refreshSummary();

            }

            @Override
            public void onRemoveFromCart(GoodsItem item) {
                // Same order as for adding: remove in the repository, then rebuild the list and
                // total from it.
                App.getContainer().getCartRepository().removeFromCart(item);
                DeliveryCartFragment.this.refreshSummary();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    onRefresh();
                }
        );
        recyclerItems.setAdapter(adapter);
        takeOrder.setOnClickListener(view -> {
            onTakeOrderClick(view);
        });
    }

    @BindView(R.id.list)
    RecyclerView recyclerItems;
    @BindView(R.id.summGoods)
    TextView summText;

    @BindView(R.id.offers)
    TextView takeOrder;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private void onRefresh() {
        refreshSummary();
        // The reload is synchronous, so the pull-to-refresh spinner can be stopped right after it.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void onTakeOrderClick(View view) {
        // The host activity must be a DeliveryCartActivity for this cast; an empty cart shows a
        // message instead of opening the offer.
        if (cartItems.size() > 0) {
            ((DeliveryCartActivity) getActivity()).showOffer();
        } else {
            AlertDialogs.showPlainMessage(getActivity(), "Нет товаров в корзине");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cart_list;
    }
}
