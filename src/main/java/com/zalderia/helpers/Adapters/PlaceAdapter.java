/*
 * Lists places with name, address, formatted distance, bonus percentage and tappable phone
 * numbers. setPlaces swaps in a new list and refreshes the whole set. Each row holds its bound
 * Place so that a row tap reports it to the PlaceClickListener, and each phone row opens the
 * dialer. Text colours from ThemeColors are applied once when a holder is created, not on each
 * bind.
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
import com.zalderia.usecases.place.PlaceClickListener;

import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {

    /**
     * Starts empty so the count is 0 before setPlaces. setPlaces keeps the caller's list rather
     * than a copy.
     */
    private List<Place> places = new ArrayList<>();
    private Context context;
    private PlaceClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindPlaceViewHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlaceViewHolder(parent, viewType);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reassigned on each bind so that a tap reports the place currently shown by this recycled
         * holder.
         */
        Place place;
        @BindView(R.id.name)
        TextView mName;

        @BindView(R.id.distance)
        TextView mDistance;

        @BindView(R.id.bonus)
        TextView mBonus;

        @BindView(R.id.address_text)
        TextView mAddressText;

        @BindView(R.id.phones)
        ViewGroup mPhones;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            listener.onPlaceClick(place);
        }
    }

    public PlaceAdapter(Context context, PlaceClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Colours are set here because they do not depend on the place, so recycled holders keep them.
     */
    public ViewHolder createPlaceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        ThemeColors.applyTextColorFromParams(context, viewHolder.mDistance, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(context, viewHolder.mBonus, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(context, viewHolder.mAddressText, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(context, viewHolder.mName, R.color.activity_text_color);
        return viewHolder;
    }

    public void bindPlaceViewHolder(ViewHolder holder, int position) {
        Place place = places.get(position);
        holder.place = place;
        holder.mName.setText(place.getTitle());
        holder.mAddressText.setText(place.getAddressText());
        double distance = place.getDistance();
        // Distance is left blank when it equals Float.MAX_VALUE, is 100000 or more, or the user
        // location is unknown. Otherwise 1000 or more is shown in kilometres as distance/1000, so
        // 2500 gives 2.5. Smaller values are truncated to whole metres, so 999.9 gives 999.
        if (distance == Float.MAX_VALUE || distance >= 100000 || App.getContainer().getPlaceUseCase().getUserLocation() == null) {
            holder.mDistance.setText("");
        } else {
            if (distance >= 1000) {
                holder.mDistance.setText(String.format(context.getString(R.string.kilometers), distance / 1000));
            } else {
                holder.mDistance.setText(String.format(context.getString(R.string.meters), (int) distance));
            }
        }
		
        // A bonus of zero, or a NumberFormatException from parsing it, hides the bonus label.
        try {
            int bonus = place.getCurrentBonusInt();
            if (bonus != 0) {
                holder.mBonus.setVisibility(View.VISIBLE);
                holder.mBonus.setText(String.format(context.getString(R.string.places_percent), bonus));
            } else {
                holder.mBonus.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            holder.mBonus.setVisibility(View.GONE);
        }

        if (place.getPhone() != null && !place.getPhone().isEmpty()) {
            // Clears old phone rows first; without this, a recycled holder would keep adding rows
            // from earlier places.
            holder.mPhones.removeAllViews();
            holder.mPhones.setVisibility(View.VISIBLE);
            // The phone string is split on commas and each piece is trimmed for display, so "111,
            // 222" gives the rows "111" and "222". The dial intent uses the untrimmed piece.
            final String[] phones = place.getPhone().split(",");

            for (int i = 0; i < phones.length; i++) {
                ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_phone, null, false);
                layout.setVisibility(View.VISIBLE);
                // An effectively final copy of the index, so the lambda can capture it.
                int finalI = i;
                layout.setOnClickListener((v) -> dialPhone(phones, finalI, v));
                ImageView phoneIcon = layout.findViewById(R.id.phone_img);
                phoneIcon.setColorFilter(context.getResources().getColor(R.color.text_default_color));
                TextView title = layout.findViewById(R.id.phone);
                ThemeColors.applyTextColorFromParams(context, title, R.color.text_default_color);
                title.setText(Html.fromHtml("<u>" + phones[i].trim() + "</u>"));
                holder.mPhones.addView(layout);
            }
        } else {
            holder.mPhones.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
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
     * Keeps the given list and redraws every row through notifyDataSetChanged.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }
}
