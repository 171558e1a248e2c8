/*
 * Lists places that offer delivery, each showing name, address, tappable phone numbers and a cart
 * badge. The badge count comes from the cart repository, and tapping the cart icon opens
 * DeliveryCartActivity for that place's id. Tapping the row sends the holder's place to the
 * PlaceClickListener. setPlaces swaps in the list and refreshes every row, which also re-reads the
 * cart counts.
 */
package com.zalderia.helpers.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.activities.DeliveryCartActivity;
import com.zalderia.usecases.place.PlaceClickListener;

import java.util.ArrayList;
import java.util.List;

public class PlaceDeliveryAdapter extends RecyclerView.Adapter<PlaceDeliveryAdapter.ViewHolder> {

    private List<Place> places = new ArrayList<>();
    private Context context;
    private PlaceClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindDeliveryViewHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDeliveryViewHolder(parent, viewType);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        Place place;
        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.address_text)
        TextView addressText;

        @BindView(R.id.phones)
        ViewGroup phones;

        @BindView(R.id.countCartItem)
        TextView count;

        @BindView(R.id.cartImage)
        View cartView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            listener.onPlaceClick(place);
        }
    }

    public PlaceDeliveryAdapter(Context context, PlaceClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Name and address colours are applied once per holder because they do not depend on the
     * place.
     */
    public ViewHolder createDeliveryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_place, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        ThemeColors.applyTextColorFromParams(context, viewHolder.addressText, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(context, viewHolder.name, R.color.activity_text_color);
        return viewHolder;
    }

    public void bindDeliveryViewHolder(ViewHolder holder, int position) {
        Place place = places.get(position);
        // Stored so that the row's click handler reports the place this holder currently shows.
        holder.place = place;
        holder.name.setText(place.getTitle());
        holder.addressText.setText(place.getAddressText());

        bindPhones(holder.phones, place);
        // The place id becomes a string once, and that same string keys both the count lookup and
        // the cart screen.
        bindCartCount(holder, String.valueOf(place.getId()));
    }

    private void bindCartCount(@NonNull ViewHolder holder, String placeId) {
        // Read at bind time only, so the badge changes just when the row is bound again. A count
        // of zero or less hides it.
        int count = App.getContainer().getCartRepository().getCartCount(placeId);
        if (count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(count));
        } else {
            holder.count.setVisibility(View.GONE);
        }
        // Attached again on each bind so that the lambda captures this row's place id.
        holder.cartView.setOnClickListener((v) -> openCart(placeId, v));
    }

    private void openCart(String placeId, View view) {
        DeliveryCartActivity.start(context, placeId);
    }

    /**
     * Clears earlier phone rows before adding new ones so that recycled holders do not pile up
     * rows. Splits on commas and trims each number for display, while the dial uses the untrimmed
     * piece. An empty or null phone string hides the container.
     */
    private void bindPhones(ViewGroup phones, Place place) {
        if (place.getPhone() != null && !place.getPhone().isEmpty()) {
            phones.removeAllViews();
            phones.setVisibility(View.VISIBLE);
            final String[] phonesList = place.getPhone().split(",");

            for (int i = 0; i < phonesList.length; i++) {
                ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_phone, null, false);
                layout.setVisibility(View.VISIBLE);
                int finalI = i;
                layout.setOnClickListener((v) -> dialPhone(phonesList, finalI, v));

                TextView title = layout.findViewById(R.id.phone);
                ThemeColors.applyTextColorFromParams(context, title, R.color.text_default_color);
                ImageView phoneIcon = layout.findViewById(R.id.phone_img);
                // The icon tint comes from ThemeColors, with text_default_color as the fallback
                // colour resource.
                ThemeColors.applyIconTintFromParams(context, phoneIcon, R.color.text_default_color);
                title.setText(Html.fromHtml("<u>" + phonesList[i].trim() + "</u>"));
                phones.addView(layout);
            }
        } else {
            phones.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dialer with the selected number filled in. It does not call directly.
     */
    private void dialPhone(String[] phones, int i, View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phones[i]));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    /**
     * Keeps the given list and refreshes every row through notifyDataSetChanged.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }
}
