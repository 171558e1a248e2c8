/*
 * Lists Place entries as rows showing title and address text, and passes a tapped row's Place to a
 * PlaceClickListener. Rows are empty until setPlaces supplies a list and redraws. inflateItem
 * creates and themes each holder. bindItem stores the current Place on the holder, so the click
 * handler, attached once, reports the place now shown.
 */
package com.zalderia.helpers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.staff.models.Place;
import com.zalderia.usecases.place.PlaceClickListener;

import java.util.ArrayList;
import java.util.List;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 before setPlaces is called.
     */
    private List<Place> places = new ArrayList<>();
    private Context context;
    private PlaceClickListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public BookingAdapter(Context context, PlaceClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_booking_place, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // Theming is done at inflation, once per holder, because both text views always get the
        // same activity_text_color.
        ThemeColors.applyTextColorFromParams(context, viewHolder.addressText, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(context, viewHolder.name, R.color.activity_text_color);
        return viewHolder;
    }

    public void bindItem(ViewHolder holder, int position) {
        Place place = places.get(position);
        // Stored on the holder because the click listener is set only in the constructor. A
        // recycled holder must report the place it now shows, not the first one it was bound to.
        holder.place = place;
        holder.name.setText(place.getTitle());
        holder.addressText.setText(place.getAddressText());
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name) TextView name;
        @BindView(R.id.address_text) TextView addressText;
        Place place;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this::handlePlaceClick);
        }

        private void handlePlaceClick(View v) {
            listener.onPlaceClick(place);
        }
    }
}
