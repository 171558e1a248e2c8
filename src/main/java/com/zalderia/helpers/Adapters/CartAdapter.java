/*
 * Shows the cart as one row per goods item, with name, price, count and first image, built from a
 * map of item to count. On each bind the map's keys are turned into an array and indexed by
 * position. Add and remove taps go to a CartActionListener, which owns the counts. The caller then
 * supplies a new map through setGoodsCounts, which redraws every row. Tapping a row opens the
 * item's details screen.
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

import com.zalderia.App;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.bmstest.R;
import com.zalderia.staff.api.tools.PicassoProvider;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.ui.activities.GoodsItemDetailsActivity;
import com.zalderia.usecases.cart.CartActionListener;

import java.util.Map;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.PlaceViewHolder> {

    private Context context;
    private Map<GoodsItem, Integer> goodsCounts;
    private CartActionListener listener;

    public CartAdapter(Context context, Map<GoodsItem, Integer> goodsCounts, CartActionListener listener) {
        this.context = context;
        this.goodsCounts = goodsCounts;
        this.listener = listener;
    }

    /**
     * Replaces the map and redraws all rows. The adapter keeps no copy, so row count and order
     * come from this map.
     */
    public void setGoodsCounts(Map<GoodsItem, Integer> goodsCounts) {
        this.goodsCounts = goodsCounts;
        notifyDataSetChanged();
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public PlaceViewHolder inflateItem(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart_goods, parent, false));
    }

    public void bindItem(PlaceViewHolder holder, int position) {
        // Position indexes the key set's iteration order: with keys iterated as A, B, C, position
        // 1 shows B. Rows match items only while that order stays the same between binds. The
        // array is rebuilt on every bind.
        final GoodsItem goodsItem = (GoodsItem) goodsCounts.keySet().toArray()[position];
        final int count = goodsCounts.get(goodsItem);
        holder.name.setText(goodsItem.getName());
        holder.price.setText(goodsItem.getPrice());
        holder.count.setText(String.valueOf(count));
        // Listeners are set again on each bind, so a recycled holder calls back with the item it
        // now shows.
        holder.addGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddToCart(goodsItem);
            }
        });
        holder.removeGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveFromCart(goodsItem);
            }
        });
        if (goodsItem.getImageNameList().size() != 0) {
            // Only the first image name is used, appended to the pictures base URL for the current
            // server config.
            String imageUrl = APIClient.picturesUrl(holder.image.getContext(), App.getContainer().getServerConfig()) + goodsItem.getImageNameList().get(0);
            PicassoProvider.getPicasso(holder.image.getContext()).load(imageUrl)
                    .placeholder(R.drawable.ic_image_placeholder)
                    .error(R.drawable.ic_image_loading_error)
                    .fit()
                    .centerInside()
                    .into(holder.image);
        }

        // Opens the details screen by item id, using the adapter's context.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsItemDetailsActivity.start(context, goodsItem.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsCounts.size();
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.itemName) TextView name;
        @BindView(R.id.itemImage) ImageView image;
        @BindView(R.id.itemPrice) TextView price;
        @BindView(R.id.removeGoods) ImageView removeGoods;
        @BindView(R.id.addGoods) ImageView addGoods;
        @BindView(R.id.countGoods) TextView count;
        PlaceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
