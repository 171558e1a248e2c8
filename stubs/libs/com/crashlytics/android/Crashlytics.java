// Stand-in for Crashlytics (served from no registry here, and its report service can't be had): a kit that reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    /**
     * This constructor is private here, so a kit can only come from the Builder, whereas the
     * library's Crashlytics has a public constructor.
     */
    private Crashlytics() {
    }

    @Override
    public String getIdentifier() {
        return "Crashlytics";
    }

    public static class Builder {

        /** The core's settings have no effect here. */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
