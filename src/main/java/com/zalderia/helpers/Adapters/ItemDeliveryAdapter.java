/*
 * Shows one mixed list for a delivery place: category rows first, then goods rows, and keeps each
 * goods row's add or remove button in step with the cart repository. bindItem splits positions at
 * categories.size(). Categories report clicks as onItemClick(true, id) and goods as
 * onItemClick(false, id). Cart state is cached in cartGoodsIds and rebuilt by refreshCart whenever
 * goods are set or a cart button is pressed; refreshCart also asks the fragment to update its cart
 * badge. The place id for the cart lookup comes from findPlaceId, which searches categories first
 * and then the categories of the shown goods.
 */
package com.zalderia.helpers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.staff.api.tools.PicassoProvider;
import com.zalderia.staff.models.CartItem;
import com.zalderia.staff.models.CategoryOfGoods;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.ui.fragments.delivery.DeliveryListGoodsFragment;
import com.zalderia.ui.widgets.configed.GeneralButton;
import com.zalderia.usecases.cart.ItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemDeliveryAdapter extends RecyclerView.Adapter<ItemDeliveryAdapter.ViewHolder> {

    private List<CategoryOfGoods> categories = new ArrayList<>();
    private List<GoodsItem> goodsItems = new ArrayList<>();
    /**
     * Ids of shown goods whose cart count is above zero. isInCart reads them while binding, and
     * only refreshCart fills them, so the list is empty until setGoodsItems or a cart button runs.
     */
    private List<String> cartGoodsIds = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;
    private DeliveryListGoodsFragment fragment;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ItemDeliveryAdapter(DeliveryListGoodsFragment fragment, List<CategoryOfGoods> categories, ItemClickListener listener) {
        // The context is taken from the fragment now, so the fragment must be attached when the
        // adapter is built, because Fragment.getContext is null otherwise.
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * Returns the first non-null place id found. It checks the shown categories in order, then the
     * category of each shown goods item as looked up in the cart repository. It returns null when
     * neither yields one, for example when both lists are empty.
     */
    public String findPlaceId() {
        for (CategoryOfGoods category : categories) {
            if (category.getPlaceId() != null) return category.getPlaceId();
        }
        for (GoodsItem goodsItem : goodsItems) {
            CategoryOfGoods category = App.getContainer().getCartRepository().findCategory(goodsItem.getCategory());
            if (category.getPlaceId() != null) return category.getPlaceId();
        }

        return null;
    }

    public ViewHolder inflateItem(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_goods, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItem(ViewHolder holder, int position) {
        // categories are listed first, goods follow them
        if (position < categories.size()) {
            final CategoryOfGoods category = categories.get(position);
            // Button and price are hidden for categories and shown again for goods rows, because
            // the same holder type is recycled for both.
            holder.addToCart.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.name.setText(category.getName());
            final List<String> photos = category.getImageNameList();
            if (photos.size() != 0) {
                final String imageUrl = APIClient.picturesUrl(context, App.getContainer().getServerConfig()) + photos.get(0);

                PicassoProvider.getPicasso(holder.image.getContext()).load(imageUrl)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .error(R.drawable.ic_image_loading_error)
                        .fit()
                        .centerInside()
                        .into(holder.image);
            } else {
                // A recycled holder would otherwise keep, or still receive, another row's picture.
                PicassoProvider.getPicasso(holder.image.getContext()).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v -> onCategoryClick(category, v));
        } else {
            // Goods follow categories, so with 3 categories position 5 shows goodsItems index 2.
            final GoodsItem item = goodsItems.get(position - categories.size());
            final View.OnClickListener addClickListener = v -> onAddToCart(holder, item, v);
            final View.OnClickListener removeClickListener = v -> onRemoveFromCart(holder, item, v);

            // The button's text and action are chosen from the cached ids, so a row is only as
            // current as the last refreshCart.
            if (isInCart(item)) {
                holder.addToCart.setText(context.getResources().getString(R.string.delivery_remove_from_cart));
                holder.addToCart.setOnClickListener(removeClickListener);
            } else {
                holder.addToCart.setText(context.getResources().getString(R.string.delivery_add_to_cart));
                holder.addToCart.setOnClickListener(addClickListener);
            }
            holder.addToCart.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.name.setText(item.getName());
            holder.price.setText(item.getPrice());

            final List<String> photos = item.getImageNameList();
            if (photos.size() != 0) {
                final String imageUrl = APIClient.picturesUrl(context, App.getContainer().getServerConfig()) + photos.get(0);
                PicassoProvider.getPicasso(context).load(imageUrl)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .error(R.drawable.ic_image_loading_error)
                        .fit()
                        .centerInside()
                        .into(holder.image);
            } else {
                PicassoProvider.getPicasso(context).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v -> onGoodsClick(item, v));
        }
    }

    private void onCategoryClick(CategoryOfGoods category, View v) {
        listener.onItemClick(true, category.getId());
    }

    /**
     * The text change gives immediate feedback. After the repository change, refreshCart rebuilds
     * the cached ids and notifyDataSetChanged rebinds all rows, which then take their text and
     * listener from isInCart.
     */
    private void onAddToCart(ViewHolder viewHolder, GoodsItem item, View v) {
        viewHolder.addToCart.setText(context.getResources().getString(R.string.delivery_remove_from_cart));
        App.getContainer().getCartRepository().addToCart(item);
        refreshCart();
        notifyDataSetChanged();
    }

    /**
     * Works like onAddToCart: the removal goes to the repository, then the cached ids and all rows
     * are refreshed.
     */
    private void onRemoveFromCart(ViewHolder viewHolder, GoodsItem item, View v) {
        viewHolder.addToCart.setText(context.getResources().getString(R.string.delivery_add_to_cart));
        App.getContainer().getCartRepository().removeFromCart(item);
        refreshCart();
        notifyDataSetChanged();
    }

    private void onGoodsClick(GoodsItem item, View v) {
        listener.onItemClick(false, item.getId());
    }

    private boolean isInCart(GoodsItem item) {
        for (String id : cartGoodsIds) {
            if (id.equals(item.getId())) return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // Total rows, for example 3 categories and 4 goods give 7.
        return categories.size() + goodsItems.size();
    }

    /**
     * The list reference is kept as given, and the cart cache is rebuilt against it before the
     * rows redraw.
     */
    public void setGoodsItems(List<GoodsItem> goods) {
        this.goodsItems = goods;
        refreshCart();
        notifyDataSetChanged();
    }

    // collects ids of the shown goods that are in the place's cart with a positive count
    private void refreshCart() {
        // Cleared first, so an item taken out of the cart, or a missing place, leaves no stale id.
        cartGoodsIds.clear();
        final String placeId = findPlaceId();
        if (placeId != null) {
            final CartItem cart = App.getContainer().getCartRepository().findCart(placeId);
            if (cart != null) {
                // Only entries with a count above zero that match a shown goods id are kept. For
                // example, cart {a: 2, b: 0, c: 1} with goods a and b shown gives [a]; c is in the
                // cart but not shown.
                for (Map.Entry<String, Integer> cartItem : cart.getCartsItem().entrySet()) {
                    if (cartItem.getValue() > 0) {
                        for (GoodsItem item : goodsItems) {
                            if (item.getId().equals(cartItem.getKey())) cartGoodsIds.add(cartItem.getKey());
                        }
                    }
                }
            }
        }
        // The badge update runs even when no place or cart was found.
        fragment.updateCartBadge();
    }

    /**
     * One holder type and layout serve both category and goods rows, since the adapter declares no
     * view types.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.itemName) TextView name;
        @BindView(R.id.itemImage) ImageView image;
        @BindView(R.id.itemPrice) TextView price;
        @BindView(R.id.addToCart) GeneralButton addToCart;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
