/*
 * Shows one goods item, found by the id in the launching intent, with its name, description, price
 * and first image. The user can add it to or remove it from the cart of the place its category
 * belongs to. That place id drives the in-cart check, the badge count and the cart screen opened
 * from the cart icon. Every cart change reruns bindGoods, so the button and badge follow the
 * repository.
 */
package com.zalderia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.events.BalanceEvent;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.staff.api.tools.PicassoProvider;
import com.zalderia.staff.helpers.AssetImageLoader;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.CartItem;
import com.zalderia.staff.models.CategoryOfGoods;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.ui.activity.BaseActivity;
import com.zalderia.ui.widgets.configed.GeneralButton;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class GoodsItemDetailsActivity extends BaseActivity {

    private static final String GOODS_ITEM = "com.zalderia.ui.activities.GOODS_ITEM";

    @BindView(R.id.goodsName)
    TextView goodsName;

    @BindView(R.id.goodsDescription)
    TextView goodsDescription;

    @BindView(R.id.goodsPrice)
    TextView goodsPrice;

    @BindView(R.id.goodsImage)
    ImageView goodsImage;

    @BindView(R.id.cartConfig)
    GeneralButton cartConfig;

    @BindView(R.id.countCartItem)
    TextView cartCount;

    @BindView(R.id.cart)
    View cart;

    /**
     * Place of the item's category; it stays null when the item is not found.
     */
    private String placeId;

    private GoodsItem goodsItem;

    public static void start(Context context, String goodsItemId) {
        Intent intent = new Intent(context, GoodsItemDetailsActivity.class);
        intent.putExtra(GOODS_ITEM, goodsItemId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsitem_details);
        ButterKnife.bind(this);
        setBackground("pictures/xhdpi_bg2");
        ThemeColors.applyTextColorFromParams(this, goodsName, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(this, goodsDescription, R.color.activity_text_color);
        ThemeColors.applyTextColorFromParams(this, goodsPrice, R.color.activity_text_color);

        // loadGoods must run first, because bindGoods reads goodsItem and placeId.
        loadGoods();
        bindGoods();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set here and cleared in onPause, so taps on the cart icon act only while
        // the activity is resumed.
        cart.setOnClickListener(view -> openCart(view));
    }

    private void openCart(View view) {
        DeliveryCartActivity.start(this, placeId);
    }

    @Override
    protected void onPause() {
        cart.setOnClickListener(null);
        super.onPause();
    }

    private String findPlaceId() {
        // Returns the category's place id, or null when the category has none.
        CategoryOfGoods categoryOfGoods = App.getContainer().getCartRepository().findCategory(goodsItem.getCategory());
        if (categoryOfGoods.getPlaceId() != null) {
            return categoryOfGoods.getPlaceId();
        }

        return null;
    }

    public void updateCartBadge() {

        int count = App.getContainer().getCartRepository().getCartCount(placeId);

        // With a count of 3 the badge shows 3. A count of 0 hides it and frees its layout space.
        if (count > 0) {
            cartCount.setVisibility(View.VISIBLE);
            cartCount.setText(String.valueOf(count));
        } else {
            cartCount.setVisibility(View.GONE);
        }
    }

    private void bindGoods() {
        // When no item was found, the layout keeps its default texts and the button gets no
        // listener.
        if (goodsItem == null) {
            return;
        }

        goodsName.setText(goodsItem.getName());
        goodsDescription.setText(goodsItem.getDescription());
        goodsPrice.setText(goodsItem.getPrice());

        List<String> images = goodsItem.getImageNameList();

        if (images != null && images.size() != 0) {
            // Only the first image name is shown, appended to the pictures base URL. A failed load
            // shows the error drawable.
            String link = APIClient.picturesUrl(this, App.getContainer().getServerConfig()) + images.get(0);
            PicassoProvider.getPicasso(goodsImage.getContext())
                    .load(link)
                    .error(R.drawable.ic_image_loading_error)
                    .into(goodsImage);
        }

        View.OnClickListener add = view -> addToCart(view);
        View.OnClickListener remove = view -> removeFromCart(view);

        // The button's text and listener are chosen from the current cart state, and the new
        // listener replaces the previous one.
        if (isInCart()) {
            cartConfig.setText(getResources().getString(R.string.delivery_remove_from_cart));
            cartConfig.setOnClickListener(remove);
        } else {
            cartConfig.setText(getResources().getString(R.string.delivery_add_to_cart));
            cartConfig.setOnClickListener(add);
        }
        updateCartBadge();
    }

    private void addToCart(View view) {
        cartConfig.setText(getResources().getString(R.string.delivery_remove_from_cart));
        // bindGoods then sets the same text again, swaps the listener to remove and refreshes the
        // badge.
        App.getContainer().getCartRepository().addToCart(goodsItem);
        bindGoods();
    }

    private void removeFromCart(View view) {
        cartConfig.setText(getResources().getString(R.string.delivery_add_to_cart));
        // bindGoods then swaps the listener back to add and refreshes the badge.
        App.getContainer().getCartRepository().removeFromCart(goodsItem);
        bindGoods();
    }

    private boolean isInCart() {
        CartItem cartItem = App.getContainer().getCartRepository().findCart(placeId);
        if (cartItem == null) {
            return false;
        }

        // Maps goods id to quantity. An item listed with quantity 0, such as 42 mapped to 0,
        // counts as not in the cart.
        Map<String, Integer> cartsItem = cartItem.getCartsItem();

        if (cartsItem.containsKey(goodsItem.getId())) {
            return cartsItem.get(goodsItem.getId()) > 0;
        }

        return false;
    }

    private void loadGoods() {
        String id = getIntent().getStringExtra(GOODS_ITEM);
        goodsItem = App.getContainer().getCartRepository().findGoods(id);
        if (goodsItem != null) placeId = findPlaceId();
    }

    private void setBackground(String path) {
        Drawable drawable = AssetImageLoader.loadDrawable(this, path);
        if (drawable == null) {
            PreferencesHelper preferences = App.getContainer().getPreferences();
            // Without the asset image, the settingsRgb colour is used, or white when that is
            // unset.
            int color = Color.parseColor(preferences.getString2(PreferencesHelper.SettingsKeys.settingsRgb, "#FFFFFF"));
            findViewById(android.R.id.content).setBackgroundColor(color);
        } else {
            findViewById(android.R.id.content).setBackgroundDrawable(drawable);
        }
    }

    @Subscribe
    @Override
    public void eventPush(BalanceEvent event) {
        super.eventPush(event);
    }
}
