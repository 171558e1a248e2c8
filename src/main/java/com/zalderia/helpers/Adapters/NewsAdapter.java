/*
 * Shows a list of NewsItem entries as cards. Each card has a title, an optional HTML description,
 * the first attached image loaded with Picasso from the server's pictures URL, a horizontal strip
 * of at most two related places, a share button, and a card tap that opens the separate news
 * screen. onCreateViewHolder inflates item_news, and the holder's constructor applies section
 * colours read from config once per holder. onBindViewHolder hands each item to bindItem, which
 * resets every per-item view and listener because holders are recycled. Each tap action starts an
 * activity through the adapter's stored context.
 */
package com.zalderia.helpers.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.zalderia.staff.helpers.AssetImageLoader;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.models.NewsItem;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.place.PlaceActivity;
import com.zalderia.ui.separatenews.SeparateNewsActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Used to start the place, share and separate-news activities. Layout inflation uses the
     * parent view's context instead.
     */
    private Context context;

    public NewsAdapter(Context context, List<NewsItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Stored exactly as passed in, and nothing here replaces it. getItemCount therefore follows
     * whatever the caller does to that list, and the caller must notify the adapter of any change.
     */
    private List<NewsItem> items;

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        bindNewsViewHolder(holder, position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new NewsViewHolder(view);
    }

    public void bindNewsViewHolder(NewsViewHolder holder, int position) {
        // Indexes by the holder's current adapter position, not by the position argument.
        holder.bindItem(items.get(holder.getAdapterPosition()));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cardView)
        CardView mCardView;

        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.image)
        ImageView mImage;

        @BindView(R.id.description)
        TextView mDescription;

        @BindView(R.id.placeRecycler)
        RecyclerView mPlaceRecycler;

        @BindView(R.id.shareNews)
        ImageView share;

        private PlacesNewsAdapter placesAdapter;

        /**
         * Colours depend only on config, not on the item, so they are set once here and survive
         * recycling. The description's link colour is matched to its text colour.
         */
        NewsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mCardView.setCardBackgroundColor(getSectionBgColor());
            mTitle.setTextColor(getSectionTitleColor());
            mDescription.setTextColor(getSectionTitleColor());
            mDescription.setLinkTextColor(getSectionTitleColor());
        }

        /**
         * Every view's state is set in both branches so that a recycled holder never keeps the
         * previous item's description, image visibility or listeners.
         */
        void bindItem(final NewsItem item) {

            mTitle.setText(item.getTitle());

            if (!StringUtils.isNullOrEmpty(item.getContent())) {
                mDescription.setVisibility(View.VISIBLE);
                mDescription.setText(Html.fromHtml(item.getContent()));
            } else {
                mDescription.setVisibility(View.GONE);
            }

            // A new place strip adapter is built on every bind, so the strip always reflects this
            // item. Taps on a place go to openPlace.
            placesAdapter = new PlacesNewsAdapter(this::openPlace);
            mPlaceRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mPlaceRecycler.setAdapter(placesAdapter);
            placesAdapter.setPlaces(findPlacesForItem(item));

            // Only the first image name is used. It is appended directly to the pictures URL, with
            // no separator added.
            if (item.getImageNameList() != null && !item.getImageNameList().isEmpty()) {

                String news_images = APIClient.picturesUrl(mImage.getContext(), App.getContainer().getServerConfig());

                String assetUrl = news_images  + item.getImageNameList().get(0);

                mImage.setVisibility(View.VISIBLE);
                // The placeholder shows while loading and the error drawable shows on failure. fit
                // plus centerInside scales the picture to lie within the view's bounds.
                PicassoProvider.getPicasso(mImage.getContext())
                        .load(assetUrl)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .error(R.drawable.ic_image_loading_error)
                        .fit()
                        .centerInside()
                        .into(mImage);
            } else {
                mImage.setVisibility(View.GONE);
            }

            // Listeners are attached again on each bind so that they capture the current item
            // rather than the one the holder showed before.
            share.setOnClickListener(view -> shareNews(item, view));

            mCardView.setOnClickListener(v -> openSeparateNews(item, v));
        }

        private void openPlace(Place place) {
            context.startActivity(PlaceActivity.createIntent(context, place));
        }

        private void shareNews(NewsItem item, View view) {

            // Shares the HTML content as plain text. A null content gives an empty string.
            String string = item.getContent() == null ? "" : Html.fromHtml(item.getContent()).toString();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("*/*");

            //Set title
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());

            //set string
            shareIntent.putExtra(Intent.EXTRA_TEXT, string);

            // Lets the receiving app read the image Uri that may be attached below.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (item.getImageNameList() != null && !item.getImageNameList().isEmpty()) {

                // The image is attached only when the item lists images and the view currently
                // holds a drawable. That drawable's bitmap is saved through AssetImageLoader to
                // obtain a shareable Uri.
                if(mImage != null && mImage.getDrawable() != null){

                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) mImage.getDrawable());

                    Uri bmpUri = AssetImageLoader.saveImage(context, bitmapDrawable.getBitmap());

                    //Attach bitmap uri
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                }
            }


            // Shows a system chooser titled with the share string, so the user can pick the target
            // app.
            context.startActivity(Intent.createChooser(shareIntent,context.getResources().getString(R.string.share)));
        }

        private void openSeparateNews(NewsItem item, View view) {
            context.startActivity(SeparateNewsActivity.createIntent(context, item));
        }

        /**
         * Walks the item's point ids in order. For each one it takes the first place in the sorted
         * list whose id string is equal to it. For example, points "5", "9", "12" that all match
         * return places 5 and 9, because the guard stops at the third point once count is 2. A
         * point with no match adds nothing. A repeated point adds the same place twice.
         */
        private List<Place> findPlacesForItem(NewsItem item) {
            List<Place> items = new ArrayList<>();
            if (item == null)
                return items;

            // At most two matching places are collected
            int count = 0;
            List<Place> containerList = App.getContainer().getPlaceUseCase().getSortedPlaces();
            for (String point : item.getPointList()) {

                if (count > 1)
                    return items;

                for (Place place : containerList) {
                    if (point.equals(place.getId().toString())) {
                        items.add(place);
                        count++;
                        break;
                    }
                }
            }

            return items;
        }

        /**
         * Returns white unless both the title colour and the background colour are configured;
         * only then is the background value parsed. An unparseable value makes Color.parseColor
         * throw IllegalArgumentException.
         */
        private int getSectionBgColor(){

            String section_title_color_param = "params/visual/table/section_title_color";
            String section_bg_color_param = "params/visual/table/section_bg_color";

            String section_title_color = App.getContainer().getPreferences().getConfigValue(App.getAppContext(), section_title_color_param, "");
            String section_bg_color = App.getContainer().getPreferences().getConfigValue(App.getAppContext(), section_bg_color_param, "");

            if( section_bg_color == null || section_bg_color.isEmpty() ||
                    section_title_color == null || section_title_color.isEmpty() ){

                return Color.WHITE;
            }
            else{

                return Color.parseColor(section_bg_color);
            }
        }

        /**
         * Mirrors getSectionBgColor: black unless both values are set. So a card is either fully
         * default (black on white) or fully configured, never a mix.
         */
        private int getSectionTitleColor(){

            String section_title_color_param = "params/visual/table/section_title_color";
            String section_bg_color_param = "params/visual/table/section_bg_color";

            String section_title_color = App.getContainer().getPreferences().getConfigValue(App.getAppContext(), section_title_color_param, "");
            String section_bg_color = App.getContainer().getPreferences().getConfigValue(App.getAppContext(), section_bg_color_param, "");

            if( section_title_color == null || section_title_color.isEmpty()){

                return Color.BLACK;
            }
            else if(section_bg_color == null || section_bg_color.isEmpty()){

                return Color.BLACK;
            }
            else{

                return Color.parseColor(section_title_color);
            }
        }
    }
}
