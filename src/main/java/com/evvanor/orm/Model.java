package com.evvanor.orm;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;

/**
 * Every model used inside database should implement this interface
 */
public interface Model {

    /**
     * @return a map of objects to persist
     */
    ContentValues toContentValues(Resources resources);

    /**
     * map values from cursor (inverse of {@link #toContentValues(Resources)})
     *
     * @param cursor the cursor to read from
     */
    void fillFromCursor(Cursor cursor);

    /**
     * set internal id
     *
     * @param id internal id
     */
    void setInternalId(long id);

    /**
     * @return internal id
     */
    long getInternalId();

}
