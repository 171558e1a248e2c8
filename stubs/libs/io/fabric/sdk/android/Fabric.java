// Stand-in for Fabric (served from no registry here): starts nothing and sends no reports; it only lets the app's set-up run.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    /** Takes the kits once; later calls return the first instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", kit.getIdentifier() + " is a stand-in: nothing is reported");
            }
        }
        return instance;
    }
}
