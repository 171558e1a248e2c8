/*
 * Saves five operations through OperationStorage, then checks filter with date bounds, filter
 * without them, and lookup by internal id. Operation a's type and status, and operation b's type
 * and status, are not keys of the maps passed to filter. So the expected lists rest on filter also
 * accepting the values associated with each key set to true.
 */
package com.zalderia.usecases.history;

import static org.junit.Assert.assertEquals;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.staff.models.Operation;
import com.zalderia.staff.models.Operation.Statuses;
import com.zalderia.staff.models.Operation.Types;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperationStorageTest {

    private final OperationStorage storage = new OperationStorage(new ModelDatabase(RuntimeEnvironment.getApplication(), "com.zalderia.bmstest.db"));

    @Test
    public void filtersByTypeStatusAndDateRangeWithTheirAssociatedValues() throws Exception {
        storage.save(Arrays.asList(
                operation("a", "01.03.2024 10:00:00", Types.PAYMENT_AND_CONFIRM, Statuses.SUCCESS),
                operation("b", "05.03.2024 23:59:00", Types.EXCHANGE, Statuses.NEW),
                operation("c", "06.03.2024 00:00:01", Types.PAYMENT, Statuses.PROCESSED),
                operation("d", "02.03.2024 12:00:00", Types.CASHBACK, Statuses.CANCEL),
                operation("e", "03.03.2024 12:00:00", Types.DEPOSIT, Statuses.SUCCESS)));
        // A day-only format: b at 05.03 23:59 is inside the range and c at 06.03 00:00:01 is
        // outside, so the end day counts whole.
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");

        Map<Types, Boolean> types = new EnumMap<>(Types.class);
        types.put(Types.PAYMENT, true);
        types.put(Types.EQUALIZING, true);
        types.put(Types.CASHBACK, true);
        // A false entry excludes, so e (DEPOSIT) is dropped by both filters.
        types.put(Types.DEPOSIT, false);
        Map<Statuses, Boolean> statuses = new EnumMap<>(Statuses.class);
        statuses.put(Statuses.PROCESSED, true);
        statuses.put(Statuses.READY, true);
        // d is CASHBACK, which is allowed, but CANCEL is false, so d never passes.
        statuses.put(Statuses.CANCEL, false);

        assertEquals(Arrays.asList("a", "b"), places(storage.filter(day.parse("01.03.2024"), day.parse("05.03.2024"), types, statuses)));
        // Null bounds mean no date filter, which lets c in.
        assertEquals(Arrays.asList("a", "b", "c"), places(storage.filter(null, null, types, statuses)));
        // getAll's third entry must be c, the third one saved, and getOperation finds it again by
        // its internal id.
        assertEquals("c", storage.getOperation(storage.getAll().get(2).getInternalId()).getPlace());
    }

    private static Operation operation(String place, String date, Types type, Statuses state) {
        Operation operation = new Operation();
        operation.setPlace(place);
        // Dates are strings in dd.MM.yyyy HH:mm:ss.
        operation.setDateOperation(date);
        operation.setType(type.name());
        // Type and state are stored by their enum names.
        operation.setState(state.name());
        return operation;
    }

    private static List<String> places(List<Operation> operations) {
        List<String> places = new ArrayList<>();
        for (Operation operation : operations) {
            places.add(operation.getPlace());
        }
        return places;
    }
}
