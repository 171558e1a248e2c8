/*
 * Lists the subcategories and goods of one category inside a parent delivery screen, and shows a
 * badge with the item count of the matching place's cart. The adapter starts with the category's
 * subcategories; LoadGoodsTask then fetches goods off the main thread and replaces the adapter's
 * items when it finishes. The parent listener owns the progress and content views: each load shows
 * progress before fetching and content afterwards, and row taps go to it to open a subcategory or
 * a goods item. Each load also recomputes the cart badge and rebinds the cart button.
 */
package com.zalderia.ui.fragments.delivery;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.Adapters.ItemDeliveryAdapter;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.ui.activities.DeliveryCartActivity;
import com.zalderia.ui.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The category id and parent listener come through the constructor, so this lint check is
 * suppressed.
 */
@SuppressLint("ValidFragment")
public class DeliveryListGoodsFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_goods_list;
    }

    @BindView(R.id.list)
    RecyclerView recyclerItems;

    @BindView(R.id.cart)
    View cart;

    @BindView(R.id.countCartItem)
    TextView cartCount;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Receives the progress and content toggles and row navigation; it is used as early as
     * onViewCreated, so it must be set by then.
     */
    private DeliveryStepListener parentView;

    private String categoryId;

    public DeliveryListGoodsFragment(String categoryId, DeliveryStepListener parentView) {
        this.categoryId = categoryId;
        this.parentView = parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setupRecycler();
        parentView.showProgress();
        loadGoods();
    }

    /**
     * A raw AsyncTask: its parameter is a Boolean meaning a forced fetch, and its result is an
     * Exception or null.
     */
    class LoadGoodsTask extends AsyncTask {
        /**
         * queryGoods writes this on the background thread; onGoodsLoaded reads it on the main
         * thread after doInBackground has returned.
         */
        List<GoodsItem> goods = new ArrayList<GoodsItem>();

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchInBackground((Boolean[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onGoodsLoaded((Exception) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentView.showProgress();
        }

        protected Exception fetchInBackground(Boolean... args) {
            queryGoods(args[0]);
            return null;
        }

        protected void onGoodsLoaded(Exception e) {
            if (e != null) {
                Log.d("err", e.getMessage());
            }
            parentView.showContent();
            // setupRecycler installed an ItemDeliveryAdapter, so this cast holds as long as no
            // other adapter is set on the list.
            ItemDeliveryAdapter itemListAdapter = (ItemDeliveryAdapter) recyclerItems.getAdapter();
            itemListAdapter.setGoodsItems(goods);
        }

        private void queryGoods(Boolean force) {
            // force passes straight through: loadGoods sends false and refreshGoods sends true.
            goods = App.getContainer().getCartRepository().fetchGoods(force, categoryId);
        }
    }

    public void loadGoods() {
        // The task casts its parameters to Boolean[], so they are passed as one
        new LoadGoodsTask().execute(new Boolean[]{false});
        // Runs at once on the main thread, not after the task; the badge reads the cart repository
        // directly and does not depend on the fetched goods.
        updateCartBadge();
    }

    /**
     * Same as loadGoods, except that the fetch is forced.
     */
    public void refreshGoods() {
        new LoadGoodsTask().execute(new Boolean[]{true});
        updateCartBadge();
    }

    public String getCategoryId() {
        return categoryId;
    }

    private void setupRecycler() {
        recyclerItems.setHasFixedSize(true);
        recyclerItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerItems.setItemAnimator(new DefaultItemAnimator());
        // The adapter is seeded with getSubcategories(categoryId) so the list has content before the
        // task finishes.
        ItemDeliveryAdapter itemDeliveryAdapter = new ItemDeliveryAdapter(this, App.getContainer().getCartRepository().getSubcategories(categoryId), (isCategory, id) -> {
            onItemAction(isCategory, id);
        });
        recyclerItems.setAdapter(itemDeliveryAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    onRefresh();
                }
        );
    }

    /**
     * Each row reports whether it is a category; categories open as another list through the
     * parent, and any other id opens item details.
     */
    private void onItemAction(boolean isCategory, String id) {
        if (isCategory) {
            parentView.openCategory(id);
        } else {
            parentView.openGoodsItem(id);
        }
    }

    private void onRefresh() {
        // The swipe spinner is hidden at once; while the task runs, the progress view comes from
        // parentView.showProgress in onPreExecute.
        mSwipeRefreshLayout.setRefreshing(false);
        refreshGoods();
    }

    public void updateCartBadge() {
        // The cart is keyed by the place id of the category found for categoryId, and the click
        // listener captures this value.
        String placeId = App.getContainer().getCartRepository().findCategory(categoryId).getPlaceId();

        int count = App.getContainer().getCartRepository().getCartCount(placeId);

        // A count of zero hides the badge; any positive count is shown as its digits.
        if (count > 0) {
            cartCount.setVisibility(View.VISIBLE);
            cartCount.setText(String.valueOf(count));
        } else {
            cartCount.setVisibility(View.GONE);
        }

        cart.setOnClickListener(view -> {
            openCart(placeId, view);
        });
    }

    private void openCart(String placeId, View view) {
        DeliveryCartActivity.start(getContext(), placeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume refreshes both the list and the cart badge when the user comes back,
        // for example from the cart screen that openCart starts.
        loadGoods();
    }
}
