/*
 * Parses install referrer strings into a stored inviter id, and replaces the locally stored list
 * of Refer records.
 */
package com.zalderia.usecases.referral;

import android.util.Log;

import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Refer;
import com.evvanor.orm.ModelDatabase;

import java.util.List;

public class ReferralUseCase {

    private PreferencesHelper preferences;
    private ModelDatabase orm;

    public ReferralUseCase(PreferencesHelper preferences, ModelDatabase orm) {
        this.preferences = preferences;
        this.orm = orm;
    }

    public void handleReferrer(String referrer) {

        Log.i("App", "handle referrer " + referrer);

        try {

            // Only strings starting with "inviter" are used, so "inviter42" stores 42. A
            // non-numeric suffix or a null referrer throws, is logged below and stores nothing.
            if (referrer.startsWith("inviter")) {

                String value = referrer.substring("inviter".length());

                long idShort = Long.parseLong(value);
                preferences.putLong2(PreferencesHelper.SettingsKeys.inviter, idShort);

            }

        } catch (Exception e) {
            Log.e("App", "Referrer handling error", e);
        }

    }

    public List<Refer> getReferrers() {
        return orm.findAll(Refer.class);
    }

    public void saveReferrers(List<Refer> referrers) {

        // The table is cleared first, so a null or empty list leaves no referrers stored.
        orm.deleteAll(Refer.class);

        if (referrers != null && referrers.size() > 0) {
            orm.saveAll(referrers);
        }

    }

}
