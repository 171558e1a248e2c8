/*
 * Runs ModelDatabase under Robolectric against the provider registered for the test authority. One
 * test walks a Card through save, read, update and delete. The other saves PlaceUnit rows and
 * checks filtered, ordered reads and conditional deletes.
 */
package com.evvanor.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalderia.staff.models.Card;
import com.zalderia.staff.models.PlaceUnit;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The authority must match the provider's authority in the manifest.
     */
    private final ModelDatabase database = new ModelDatabase(context, "com.zalderia.bmstest.db");

    @Test
    public void savesFindsUpdatesAndDeletesRowsThroughTheProvider() {
        Card card = new Card("Anna", "Petrova", "anna@example.com", "01.01.1990");
        card.setCardNum("1234567812345678");
        card.setBalance(100f);
        database.save(card);

        // Assumes the table started empty, so the first row is the card just saved.
        Card stored = database.getFirst(Card.class);
        assertEquals(card.getInternalId(), stored.getInternalId());
        assertEquals("Anna", stored.getFirstName());

        stored.setBalance(42.5f);
        database.update(stored);
        // A zero delta asks for the exact float, and 42.5 is exact in binary.
        assertEquals(42.5f, database.findFirst(Card.class, "cardNum = ?", new String[]{"1234567812345678"}, null).getBalance(), 0f);

        database.delete(stored);
        assertEquals(0, database.count(Card.class));
        assertNull(database.getFirst(Card.class));
    }

    @Test
    public void findsAndDeletesWhereAConditionHolds() {
        database.saveAll(Arrays.asList(unit(1, "b"), unit(2, "x"), unit(1, "a")));

        // Rows are inserted as b, x, a; ordering by title gives a before b, and place 2's x is
        // left out.
        assertEquals(Arrays.asList("a", "b"), titles(database.findWhere(PlaceUnit.class, "place_id = ?", new String[]{"1"}, "title")));

        database.deleteWhere(PlaceUnit.class, "place_id = ?", new String[]{"1"});
        // Only the place-2 row survives the conditional delete.
        assertEquals(Arrays.asList("x"), titles(database.findAll(PlaceUnit.class)));

        database.deleteAll(PlaceUnit.class);
        assertEquals(0, database.count(PlaceUnit.class));
    }

    private static PlaceUnit unit(int placeId, String title) {
        PlaceUnit unit = new PlaceUnit();
        unit.setPlaceId(placeId);
        unit.setTitle(title);
        return unit;
    }

    private static java.util.List<String> titles(java.util.List<PlaceUnit> units) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (PlaceUnit unit : units) {
            titles.add(unit.getTitle());
        }
        return titles;
    }
}
