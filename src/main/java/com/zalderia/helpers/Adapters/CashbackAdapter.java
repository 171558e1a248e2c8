/*
 * Shows cashback offers as cards with a name, an action text and an image loaded from the item's
 * image URL. At the moment a card is tapped, the code checks whether saved credentials hold a
 * token. With a token, the offer's link opens in an app that handles it; without one, the hosting
 * MainActivity is asked to open authentication. Items start empty and are replaced as a whole by
 * setItems.
 */
package com.zalderia.helpers.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.PicassoProvider;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.models.CashbackItem;
import com.zalderia.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CashbackAdapter extends RecyclerView.Adapter<CashbackAdapter.ViewHolder> {

    private Context context;

    private List<CashbackItem> items;

    public CashbackAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public CashbackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public ViewHolder inflateItem(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cashback, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        final CashbackItem item = items.get(position);
        holder.name.setText(item.getName());
        // The percent view shows the item's action text as it is.
        holder.percent.setText(item.getAction());
        // The image string is loaded directly as a URL, with no placeholder; on failure the error
        // drawable is shown.
        PicassoProvider.getPicasso(App.getAppContext()).load(item.getImage())
                .error(R.drawable.ic_image_loading_error)
                .into(holder.imageShop);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read on each tap rather than at bind time, so signing in after the
                // list is shown takes effect without rebinding.
                if (!StringUtils.isNullOrEmpty(APIClient.loadCredentials(context).getToken())) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                    context.startActivity(intent);
                } else {
                    //not auth,open activity auth
                    ((MainActivity) context).openAuthActivity();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<CashbackItem> items) {
        this.items = items;
    }

    /**
     * Static, so it holds no reference to the adapter; all row behaviour is set in bindItem.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.nameShop) TextView name;
        @BindView(R.id.percentShop) TextView percent;
        @BindView(R.id.imageShop) ImageView imageShop;
        @BindView(R.id.cardShop) CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
