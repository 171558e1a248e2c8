/*
 * Keeps the last loaded operations in the database and filters them in memory. save replaces the
 * whole table. filter reads every stored row through getAll, keeps those whose type and state
 * names fall in the chosen sets, and then checks each parsed date against the range.
 */
package com.zalderia.usecases.history;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.staff.models.Operation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The card's operations as last loaded, kept in the operations table.
 */
public class OperationStorage {
    private ModelDatabase database;

    public OperationStorage(ModelDatabase database) {
        this.database = database;
    }

    public List<Operation> getAll() {
        return database.findAll(Operation.class);
    }

    public Operation getOperation(long internalId) {
        // Looks the row up by its internal _id; returns null when no row has it.
        return database.findFirst(Operation.class, "_id = ?", new String[]{String.valueOf(internalId)}, null);
    }

    /**
     * Replaces the stored operations; null clears them.
     */
    public void save(List<Operation> operations) {
        // The table is cleared even when operations is null, so null leaves it empty, as an empty
        // list does.
        database.deleteAll(Operation.class);
        if (operations != null) {
            database.saveAll(operations);
        }
    }

    /**
     * Operations from the start of fromDate to the end of toDate's day (either may be null),
     * of a checked type or status, each with its associated ones (PAYMENT also takes
     * PAYMENT_AND_CONFIRM, PROCESSED also SUCCESS ...).
     */
    public List<Operation> filter(Date fromDate, Date toDate, Map<Operation.Types, Boolean> types,
                                  Map<Operation.Statuses, Boolean> statuses) {
        // Only entries mapped to true count. An empty or all-false map leaves the set empty, and
        // filter then returns nothing.
        Set<String> typeNames = new HashSet<>();
        for (Map.Entry<Operation.Types, Boolean> type : types.entrySet()) {
            if (type.getValue()) {
                // Each checked key brings in its associated values, whose names are matched
                // against the stored strings.
                for (Operation.Types associated : Operation.getAssociativeListBy(type.getKey())) {
                    typeNames.add(associated.name());
                }
            }
        }
        Set<String> statusNames = new HashSet<>();
        for (Map.Entry<Operation.Statuses, Boolean> status : statuses.entrySet()) {
            if (status.getValue()) {
                for (Operation.Statuses associated : Operation.getAssociativeListBy(status.getKey())) {
                    statusNames.add(associated.name());
                }
            }
        }
        // Dates are parsed in the default locale, so stored dates must follow
        // Operation.DATE_FORMAT.
        SimpleDateFormat format = new SimpleDateFormat(Operation.DATE_FORMAT, Locale.getDefault());
        List<Operation> result = new ArrayList<>();
        for (Operation operation : getAll()) {
            if (!typeNames.contains(operation.getType()) || !statusNames.contains(operation.getState())) {
                continue;
            }
            try {
                long time = format.parse(operation.getDateOperation()).getTime();
                // fromDate is inclusive and toDate plus one day is exclusive. With toDate at
                // midnight, an operation at 23:59 that day passes and one at 00:00 the next day
                // does not.
                if ((fromDate == null || time >= fromDate.getTime())
                        && (toDate == null || time < toDate.getTime() + TimeUnit.DAYS.toMillis(1))) {
                    result.add(operation);
                }
            } catch (ParseException e) {
                // an operation without a readable date is left out
            }
        }
        return result;
    }
}
