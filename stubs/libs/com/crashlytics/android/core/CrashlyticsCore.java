// Stand-in for Crashlytics' CrashlyticsCore (served from no registry here, and its report service can't be had): a kit that reports nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private CrashlyticsCore() {
    }

    @Override
    public String getIdentifier() {
        return "CrashlyticsCore";
    }

    public static class Builder {

        /** Reporting is off either way here. */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
