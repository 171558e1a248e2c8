/*
 * Caches goods and categories from the server in the local model database and keeps per-place
 * carts there. fetchGoods and fetchCategories call the API synchronously only when shouldRefresh
 * asks for it, copy internal ids from rows already stored, and stamp a per-class update time in
 * preferences. Cart operations find an item's place through its stored category, load that place's
 * CartItem, change its item-to-count map and write it back with saveCart. Queries build WHERE
 * clauses from values escaped by sqlValue.
 */
package com.zalderia.usecases.cart;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.CartItem;
import com.zalderia.staff.models.CategoryOfGoods;
import com.zalderia.staff.models.GoodsItem;
import com.evvanor.orm.Model;
import com.evvanor.orm.ModelDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.RetrofitError;

public class CartRepository {
    private Context context;
    private ModelDatabase database;
    private PreferencesHelper preferences;
    private StatusInfo settings;

    public CartRepository(Context context, ModelDatabase database, StatusInfo settings, PreferencesHelper preferences) {
        this.context = context;
        this.database = database;
        this.settings = settings;
        this.preferences = preferences;
    }

    public List<GoodsItem> fetchGoods(boolean renew, String categoryID) {
        List<GoodsItem> items = new ArrayList<>();
        // If the request fails, an empty list is returned at once, so nothing is saved and the
        // timestamp is kept.
        if (shouldRefresh(renew, GoodsItem.class, categoryID)) {
            try {
                items = APIClient.createApi(context, APIClient.resolveCredentials(context), settings).getListOfGoods(categoryID);
            } catch (RetrofitError retrofitError) {
                Log.i("Delivery", String.valueOf(retrofitError.getResponse()));
                return items;
            }

            // Copying the stored internalId onto each fetched item keeps a goods item's internal
            // id stable across refreshes.
            for (GoodsItem goodsItem: items) {
                GoodsItem storedItem = findGoods(goodsItem.getId());
                if (storedItem != null) goodsItem.setInternalId(storedItem.getInternalId());
            }

            // saveList clears only goods in the first item's category before saving; an empty
            // response saves nothing, yet the timestamp is still updated.
            saveList(items);
            preferences.putLong2(PreferencesHelper.SettingsKeys.lastTimeUpdate_+ GoodsItem.class.getSimpleName(), System.currentTimeMillis());
        } else {
            // Cache path: reads goods stored under categoryID without contacting the server.
            items = database.findWhere(GoodsItem.class, "category = "+ sqlValue(categoryID), null, null);
        }
        return items;
    }

    /**
     * Returns nothing; fresh categories are only stored, and a Retrofit failure is logged and
     * swallowed, so the cache stays as it was.
     */
    public void fetchCategories(boolean renew, String placeId) {
        if (shouldRefresh(renew, CategoryOfGoods.class, placeId)) {
            try {
                List<CategoryOfGoods> list = APIClient.createApi(context, APIClient.resolveCredentials(context), settings).getListOfCategory(placeId);
                for (CategoryOfGoods item: list) {
                    // The place id is set here so that later lookups by PLACE find these
                    // categories.
                    item.setPlaceId(placeId);
                    CategoryOfGoods savedCategory = findCategory(item.getId());
                    if (savedCategory != null) item.setInternalId(savedCategory.getInternalId());
                }
                // saveList clears every stored category, not only those of placeId, before saving
                // this list.
                saveList(list);
                preferences.putLong2(PreferencesHelper.SettingsKeys.lastTimeUpdate_+ CategoryOfGoods.class.getSimpleName(), System.currentTimeMillis());

            } catch (RetrofitError retrofitError) {
                Log.i("Delivery", retrofitError.toString());
            }
        }
    }

    /**
     * Refresh is forced by renew, an empty table, no stored timestamp, a clock set back (negative
     * age), age over 48 hours (172,800,000 ms), or no stored rows of that category's goods or of
     * that place's categories.
     */
    private boolean shouldRefresh(boolean renew, Class<? extends Model> aClass, String placeId) {
        if (renew) return true;
        if (database.count(aClass) == 0) return true;
        long lastUpdate = preferences.getLong2(PreferencesHelper.SettingsKeys.lastTimeUpdate_+ aClass.getSimpleName(), -1);
        if (lastUpdate < 0) return true;
        // The 48-hour limit, 1000*60*60*48 = 172,800,000, is computed in int and fits under
        // Integer.MAX_VALUE before being widened for the long comparison.
        long age = System.currentTimeMillis() - lastUpdate;
        // cached data is refreshed after 48 hours
        if (age < 0 || age > 1000*60*60*48) {
            return true;
        } else {
            // For goods, placeId carries a category id. The timestamp is per class, so these checks
            // catch categories and places never fetched.
            if (aClass == GoodsItem.class) {
                if (database.findWhere(GoodsItem.class, "category = " + sqlValue(placeId), null, null).size() == 0) return true;
            }
            if (aClass == CategoryOfGoods.class) {
                if (database.findWhere(CategoryOfGoods.class, CategoryOfGoods.PLACE + " = ?", new String[]{placeId}, null).size() == 0) return true;
            }
        }
        return false;
    }



    /**
     * Children are matched by parentCategory; a null categoryId yields "= NULL", which in SQL
     * matches no row.
     */
    public List<CategoryOfGoods> getSubcategories(String categoryId) {
        return database.findWhere(CategoryOfGoods.class, "parentCategory = " + sqlValue(categoryId), null, null);
    }


    /**
     * The item's category must be stored, since its place id comes from findCategory; a missing
     * category makes getPlaceId run on null.
     */
    public void addToCart(GoodsItem item) {
        String placeId = findCategory(item.getCategory()).getPlaceId();
        CartItem cartItem = findCart(placeId);
        if (cartItem == null) {
            cartItem = new CartItem();
            cartItem.setPlaceId(placeId);
        }

        Map<String, Integer> cartsItem = cartItem.getCartsItem();
        // When getCartsItem returns null the item is not added, but the cart is still saved.
        if (cartsItem != null) {
            String itemId = item.getId();
            if (cartsItem.containsKey(itemId)) {
                // Each call adds one: a stored count of 2 becomes 3.
                cartItem.putToCart(itemId,  cartsItem.get(itemId)+1);
            } else {
                cartItem.putToCart(itemId,  1);
            }
        }
        saveCart(cartItem);
    }


    public void clearCart(String placeID) {
        database.delete(findCart(placeID));
    }


    /**
     * Sorted by goods id. An id whose goods item is no longer stored is left out, because a null key
     * fails in the comparator. Zero counts are included.
     */
    public TreeMap<GoodsItem, Integer> getCartGoods(String placeID) {
        CartItem cartItem = findCart(placeID);
        TreeMap<GoodsItem, Integer> result = new TreeMap<>(idComparator());

        if (cartItem != null) {
            for (Map.Entry<String, Integer> entry : cartItem.getCartsItem().entrySet()) {
                GoodsItem goods = findGoods(entry.getKey());
                if (goods != null) result.put(goods, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Orders by id string, so ids compare lexicographically: "10" sorts before "9".
     */
    private Comparator<GoodsItem> idComparator() {
        return new Comparator<GoodsItem>() {
            @Override
            public int compare(GoodsItem item1, GoodsItem item2) {
                return item1.getId().compareTo(item2.getId());
            }
        };
    }


    /**
     * Counts never go below zero: 1 becomes 0, while 0 or a missing entry is stored as 0, so the
     * entry stays in the map.
     */
    public void removeFromCart(GoodsItem item) {
        String placeID = findCategory(item.getCategory()).getPlaceId();
        CartItem cartItem = findCart(placeID);
        if (cartItem == null) {
            cartItem = new CartItem();
            cartItem.setPlaceId(placeID);
        }
        Map<String, Integer> cartsItem = cartItem.getCartsItem();
        String itemId = item.getId();
        if (cartsItem.containsKey(itemId)) {
            if (cartsItem.get(itemId) <= 0) {
                cartItem.putToCart(item.getId(), 0);
            } else {
                cartItem.putToCart(item.getId(), cartsItem.get(itemId) - 1);
            }
        } else {
            cartItem.putToCart(item.getId(), 0);
        }

        saveCart(cartItem);
    }

    /**
     * Sums all counts in the place's cart; zero entries add nothing, and a place with no cart
     * gives 0.
     */
    public int getCartCount(String placeID) {
        int count = 0;
        CartItem cartItem = findCart(placeID);
        if (cartItem != null) {
            for (Map.Entry<String, Integer> entry:cartItem.getCartsItem().entrySet()) {
                count += entry.getValue();
            }
            return count;
        }
        return 0;
    }

    public GoodsItem findGoods(String id) {
        return  database.findFirst(GoodsItem.class, "id = " + sqlValue(id), null, null);
    }

    public CategoryOfGoods findCategory(String id) {
        return database.findFirst(CategoryOfGoods.class, "id = " + sqlValue(id), null, null);
    }

    public CartItem findCart(String placeId) {
        return database.findFirst(CartItem.class, "place = " + sqlValue(placeId), null, null);
    }

    /**
     * null becomes the bare keyword NULL; any other value is quoted with embedded quotes doubled,
     * so a'b becomes 'a''b'.
     */
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Deletes every row of the model's class before saving, so only the cart just saved remains
     * and carts of other places are removed.
     */
    private void saveCart(Model model) {
        if (model != null) {
            try {
                database.deleteAll(model.getClass());
                database.save(model);
            } catch (SQLiteConstraintException sqlc) {
                Log.i("SQL", "already Updated");
            }
        }
    }

    /**
     * Goods are replaced only within the first item's category; any other model type replaces its
     * whole table. A null or empty list changes nothing.
     */
    private void saveList(List<? extends Model> models) {
        if (models != null && models.size() > 0) {
            try {
                if (models.get(0) instanceof GoodsItem) {
                    database.deleteWhere(GoodsItem.class, "category = " + sqlValue(((GoodsItem)models.get(0)).getCategory()), null);
                } else {
                    database.deleteAll(models.get(0).getClass());
                }
                database.saveAll(models);
            } catch (SQLiteConstraintException sqlc) {
                // The conflict is only logged, so fetchGoods and fetchCategories go on to stamp
                // the update time.
                Log.i("SQL", "already Updated");
            }

        }
    }
}
