/*
 * Builds the text for sharing an invite, and reads the inviter code from the card stored through
 * ModelDatabase.
 */
package com.zalderia.usecases.about;

import android.content.Context;

import com.evvanor.orm.ModelDatabase;
import com.zalderia.bmstest.R;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Card;

/**
 * The text that invites a friend, and the code that names the inviter.
 */
public class AboutUseCase {
    private Context context;
    private ModelDatabase database;
    private PreferencesHelper preferences;

    public AboutUseCase(Context context, ModelDatabase database, PreferencesHelper preferences) {
        this.context = context;
        this.database = database;
        this.preferences = preferences;
    }

    public String buildShareText(String link) {
        // The app name, a colon and the link, e.g. a link L gives "<app name>: L".
        return context.getString(R.string.app_name) + ": " + link;
    }

    /**
     * @return the user's card id, or null without a card
     */
    public String getInviterCode() {
        // getFirst takes the first row in the provider's order, so this assumes a single stored
        // card.
        Card card = database.getFirst(Card.class);
        return card == null ? null : String.valueOf(card.getId());
    }
}
