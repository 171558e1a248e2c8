/*
 * Receives the install referrer broadcast, reads its "referrer" string extra and passes it to the
 * container's referral use case.
 */
package com.zalderia.receivers.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalderia.App;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BMS", "INSTALL REFERRER RECEIVED");

        Bundle extras = intent.getExtras();
        String referrer = extras.getString("referrer");
        // When the app container is not available yet, the referrer is dropped and not kept for
        // later.
        if (App.getContainer() != null) {
            App.getContainer().getReferralUseCase().handleReferrer(referrer);
        }
    }

}
