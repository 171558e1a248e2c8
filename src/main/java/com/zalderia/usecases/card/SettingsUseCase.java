/*
 * Wraps the ModelDatabase passed to its constructor, kept in a single field.
 */
package com.zalderia.usecases.card;

import com.evvanor.orm.ModelDatabase;

/**
 * Settings kept in the app's database.
 */
public class SettingsUseCase {
    private ModelDatabase database;

    public SettingsUseCase(ModelDatabase database) {
        this.database = database;
    }
}
