package com.evvanor.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores models through the {@link DatabaseContentProvider} of the given authority: each model
 * class names its table with {@link Table}, and the table is the last segment of the URI. Writes
 * are told to an {@link ObserverNotifier}.
 */
public class ModelDatabase {

    /**
     * The application context is used when there is one, so a long-lived database object keeps no
     * activity alive.
     */
    private final Context context;
    private final String authority;
    private final ModelNotifier notifier = new ObserverNotifier();
    private final Map<Class<?>, TableMeta> tables = new ConcurrentHashMap<>();

    public ModelDatabase(Context context, String authority) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authority = authority;
    }

    public <T extends Model> List<T> findAll(Class<T> modelType) {
        return findWhere(modelType, null, null, null);
    }

    public <T extends Model> List<T> getAsList(Class<T> modelType) {
        return findAll(modelType);
    }

    public <T extends Model> List<T> findWhere(Class<T> modelType, String where, String[] args) {
        return findWhere(modelType, where, args, null);
    }

    public <T extends Model> List<T> findWhere(Class<T> modelType, String where, String[] args, String order) {
        final List<T> models = new ArrayList<>();
        final TableMeta meta = meta(modelType);
        // Null where, args and order query the whole table in the provider's order. A null cursor
        // is allowed by try-with-resources, is not closed, and gives an empty list.
        try (Cursor cursor = resolver().query(uri(modelType), null, where, args, order)) {
            while (cursor != null && cursor.moveToNext()) {
                final T model = newModel(modelType);
                model.fillFromCursor(cursor);
                // The internal id is set after fillFromCursor, so the id column's value is the one
                // the model keeps. A cursor without that column throws IllegalArgumentException.
                model.setInternalId(cursor.getLong(cursor.getColumnIndexOrThrow(meta.table.idColumn())));
                models.add(model);
            }
        }
        return models;
    }

    /**
     * @return the first model that matches, or null when none does
     */
    public <T extends Model> T findFirst(Class<T> modelType, String where, String[] args, String order) {
        final List<T> models = findWhere(modelType, where, args, order);
        return models.isEmpty() ? null : models.get(0);
    }

    public <T extends Model> T getFirst(Class<T> modelType) {
        return findFirst(modelType, null, null, null);
    }

    public int count(Class<? extends Model> modelType) {
        // Only the id column is requested, since just the row count is read.
        try (Cursor cursor = resolver().query(uri(modelType), new String[]{meta(modelType).table.idColumn()}, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * Inserts the model as a new row and gives it the row's id.
     */
    public void save(Model model) {
        insert(model);
        notifier.notifySaved(model);
    }

    public void saveAll(Collection<? extends Model> models) {
        for (Model model : models) {
            insert(model);
        }
        // One notification covers the whole batch and is sent only after every insert. If an
        // insert throws, the earlier rows stay and nothing is notified.
        notifier.notifySavedAll(models);
    }

    public void update(Model model) {
        final TableMeta meta = meta(model.getClass());
        resolver().update(uri(model.getClass()), model.toContentValues(context.getResources()),
                meta.idWhereClause, new String[]{String.valueOf(model.getInternalId())});
        notifier.notifyUpdated(model, (int) model.getInternalId());
    }

    public void delete(Model model) {
        if (model == null) {
            return;
        }
        // Deletes by the model's internal id, so the model must have been saved or loaded first;
        // deleteWhere sends the notification.
        deleteWhere(model.getClass(), meta(model.getClass()).idWhereClause, new String[]{String.valueOf(model.getInternalId())});
    }

    public void deleteAll(Class<? extends Model> modelType) {
        // Null where and args match every row, by content provider convention.
        deleteWhere(modelType, null, null);
    }

    public void deleteWhere(Class<? extends Model> modelType, String where, String[] args) {
        resolver().delete(uri(modelType), where, args);
        // Passes -1 instead of a row id, since which rows were removed is not known here.
        notifier.notifyTableChangedAt(modelType, -1);
    }

    private void insert(Model model) {
        final Uri row = resolver().insert(uri(model.getClass()), model.toContentValues(context.getResources()));
        model.setInternalId(ContentUris.parseId(row));
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    private Uri uri(Class<? extends Model> modelType) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(meta(modelType).table.tableName()).build();
    }

    private TableMeta meta(Class<?> modelType) {
        TableMeta meta = tables.get(modelType);
        if (meta == null) {
            final Table table = modelType.getAnnotation(Table.class);
            if (table == null) {
                throw new IllegalArgumentException(modelType.getName() + " has no @Table");
            }
            meta = new TableMeta(table);
            tables.put(modelType, meta);
        }
        return meta;
    }

    private static <T> T newModel(Class<T> modelType) {
        try {
            final Constructor<T> constructor = modelType.getDeclaredConstructor();
            // setAccessible lets models keep a private no-argument constructor. A missing or
            // failing constructor ends in IllegalStateException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + modelType.getName(), e);
        }
    }
}
