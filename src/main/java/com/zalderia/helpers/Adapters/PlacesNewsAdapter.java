/*
 * Shows a row of place title chips inside a news card. Each chip's title, icon tint and background
 * fill are taken from the button colour config, falling back to white on black. A tap on a chip
 * passes its place to the listener given to the constructor. setPlaces copies the given places
 * into the adapter's own list, and each bind reads from that list by adapter position.
 */
package com.zalderia.helpers.Adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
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
import com.zalderia.staff.models.Place;
import com.zalderia.usecases.place.PlaceClickListener;

import java.util.ArrayList;
import java.util.List;

public class PlacesNewsAdapter extends RecyclerView.Adapter<PlacesNewsAdapter.PlaceViewHolder> {

    /**
     * Owned by the adapter: setPlaces replaces its contents, so later changes to the caller's list
     * have no effect here.
     */
    private List<Place> places = new ArrayList<>();

    private PlaceClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        bindPlaceViewHolder(holder, position);
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlaceViewHolder(parent, viewType);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.imagePoint)
        ImageView point;

        @BindView(R.id.placeBackground)
        View back;

        PlaceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Colours are applied again on every bind, after the title and click listener are set.
         */
        void bind(Place place, PlaceClickListener listener) {
            mTitle.setText(place.getTitle());
            itemView.setOnClickListener(view -> notifyPlaceClick(listener, place, view));
            applyColors();
        }

        private void notifyPlaceClick(PlaceClickListener listener, Place place, View view) {
            listener.onPlaceClick(place);
        }


        /**
         * The background falls back to black and the title colour to white when unset; a set value
         * must be one Color.parseColor can read, or it throws IllegalArgumentException.
         */
        void applyColors() {

            String portfolio_button_type_title_color_param = "params/visual/buttons_title_default_color";
            String button_bg_color_param = "params/visual/button_bg_color";

            String portfolio_button_type_title_color =  App.getContainer().getPreferences().getConfigValue(App.getAppContext(),  portfolio_button_type_title_color_param, "");
            String button_bg_color = App.getContainer().getPreferences().getConfigValue(App.getAppContext(),  button_bg_color_param, "");

            if(button_bg_color == null || button_bg_color.isEmpty() ){

                button_bg_color = "#000000";
            }

            if(portfolio_button_type_title_color == null || portfolio_button_type_title_color.isEmpty() ){

                portfolio_button_type_title_color = "#FFFFFF";
            }

            // Both strings are parsed before any view is changed, so an unreadable value throws
            // before the chip is partly recoloured.
            int bgColor = Color.parseColor(button_bg_color);

            mTitle.setTextColor(Color.parseColor(portfolio_button_type_title_color));
            point.setColorFilter(Color.parseColor(portfolio_button_type_title_color));

            // Assumes the background drawable is a GradientDrawable and changes its fill colour in
            // place.
            GradientDrawable shape = (GradientDrawable) back.getBackground();
            shape.setColor(bgColor);
        }
    }

    public PlacesNewsAdapter(PlaceClickListener listener) {
        this.listener = listener;
    }

    public PlaceViewHolder createPlaceViewHolder(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_title, parent, false));
    }

    public void bindPlaceViewHolder(PlaceViewHolder holder, int position) {
        // Reads by the holder's adapter position rather than the position argument. The adapter's
        // listener is handed to the holder on every bind.
        holder.bind(places.get(holder.getAdapterPosition()), listener);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public void setPlaces(List<Place> places) {
        // Clears and refills the existing list, copying the places instead of keeping the caller's
        // reference.
        this.places.clear();
        this.places.addAll(places);
    }
}
