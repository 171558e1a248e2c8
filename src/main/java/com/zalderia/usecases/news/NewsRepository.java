/*
 * Stores the news list in the local database, replacing all earlier items, and records when that
 * happened.
 */
package com.zalderia.usecases.news;

import android.content.Context;

import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.NewsItem;
import com.evvanor.orm.ModelDatabase;

import java.util.List;

public class NewsRepository {
    private Context context;
    private ModelDatabase database;
    private PreferencesHelper preferences;

    public NewsRepository(Context context, ModelDatabase database, PreferencesHelper preferences) {
        this.context = context;
        this.database = database;
        this.preferences = preferences;
    }

    public void saveNews(List<NewsItem> newsItems) {
        // Old items are deleted before the null check, so a null list leaves the table empty,
        // throws, and skips the timestamp.
        database.deleteAll(NewsItem.class);
        if (newsItems != null) {
            database.saveAll(newsItems);
        } else {
            throw new RuntimeException("newsItems response null");
        }
        preferences.putLong2(PreferencesHelper.SettingsKeys.lastTimeNewsUpdated, System.currentTimeMillis());
    }

    /**
     * Reads back only what saveNews stored and never contacts the server.
     */
    public List<NewsItem> getNews() {
        return database.findAll(NewsItem.class);
    }
}
