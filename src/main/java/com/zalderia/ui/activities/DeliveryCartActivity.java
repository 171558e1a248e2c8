/*
 * Hosts the delivery flow for one place in a single fragment container. The cart is shown first
 * with no back stack entry, showOffer pushes the offer screen, and showResult empties the back
 * stack before pushing the result. The place id travels in the launching intent and each screen
 * rereads it from there, so the activity must be launched through start.
 */
package com.zalderia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.events.BalanceEvent;
import com.zalderia.staff.api.requests.OfferRequest;
import com.zalderia.staff.helpers.AssetImageLoader;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.ui.activity.BaseActivity;
import com.zalderia.ui.fragments.delivery.DeliveryCartFragment;
import com.zalderia.ui.fragments.delivery.DeliveryOfferFragment;
import com.zalderia.ui.fragments.delivery.DeliveryResultFragment;
import com.squareup.otto.Subscribe;

public class DeliveryCartActivity extends BaseActivity {
    /**
     * Intent extra key that carries the place id from start to the fragments.
     */
    private static final String PLACE_ID_DELIVERY = "com.zalderia.ui.activities.PLACE_ID_DELIVERY";


    public static void start(Context context, String placeId) {
        Intent intent = new Intent(context, DeliveryCartActivity.class);
        intent.putExtra(PLACE_ID_DELIVERY, placeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackground("pictures/xhdpi_bg2");
        setContentView(R.layout.activity_delivery_offer);
        ButterKnife.bind(this);

        showCart();
    }

    /**
     * Popping the oldest entry with POP_BACK_STACK_INCLUSIVE removes it and everything above it,
     * so the whole stack empties. With only the offer on the stack, back from the result then
     * leads to the cart.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void showCart() {
        String placeId = getIntent().getStringExtra(PLACE_ID_DELIVERY);
        DeliveryCartFragment fragment = new DeliveryCartFragment(placeId);
        // Because it has no back stack entry, the cart is the root screen, and back from it leaves
        // the activity.
        showFragment(fragment);
    }

    public void showOffer() {
        String placeId = getIntent().getStringExtra(PLACE_ID_DELIVERY);
        DeliveryOfferFragment fragment = new DeliveryOfferFragment(placeId);
        showFragmentWithBackStack(fragment, "offer");
    }

    public void showResult(OfferRequest request) {
        clearBackStack();
        DeliveryResultFragment fragment = DeliveryResultFragment.newInstance(request);
        showFragmentWithBackStack(fragment, "resultOffer");
    }

    private void showFragmentWithBackStack(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.placeContainer, fragment, null)
                .commit();
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.placeContainer, fragment, null)
                .commit();
    }

    @Subscribe
    @Override
    public void eventPush(BalanceEvent event) {
        super.eventPush(event);
    }

    private void setBackground(String path) {
        Drawable drawable = AssetImageLoader.loadDrawable(this, path);
        // Without the asset image, the background falls back to the settingsRgb colour, or white
        // when that is unset. Color.parseColor throws on a malformed string.
        if (drawable == null) {
            PreferencesHelper preferences = App.getContainer().getPreferences();
            int color = Color.parseColor(preferences.getString2(PreferencesHelper.SettingsKeys.settingsRgb, "#FFFFFF"));
            findViewById(android.R.id.content).setBackgroundColor(color);
        } else {
            findViewById(android.R.id.content).setBackgroundDrawable(drawable);
        }
    }
}
