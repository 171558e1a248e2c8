/*
 * Supplies the current time in milliseconds, preferring network-synchronized time. Constructing an
 * instance starts a background TrueTime sync against time.google.com unless one has already
 * succeeded. TrueTime state is static, so all instances share it. Until that sync completes, or if
 * it fails and is only printed, getNetworkTime returns the device clock.
 */
package com.zalderia.helpers;

import android.util.Log;

import com.instacart.library.truetime.TrueTime;
import com.instacart.library.truetime.TrueTimeRx;

import java.util.Date;

import io.reactivex.schedulers.Schedulers;

public class NetworkTimeClock {

    public NetworkTimeClock() {
        initTrueTime();
    }

    private void initTrueTime() {
        if (!TrueTime.isInitialized()) {
            TrueTimeRx.build().initializeRx("time.google.com")
                    .subscribeOn(Schedulers.io())
                    .subscribe(date -> logTrueTimeInit(date),
                            throwable -> printError(throwable));
        }

    }

    private static void logTrueTimeInit(Date date) throws Exception {
        Log.v("debugBms", "TrueTime was initialized and we have a time: " + date);
    }

    private static void printError(Throwable error) throws Exception {
        error.printStackTrace();
    }

    public long getNetworkTime() {
        if (TrueTime.isInitialized()) {
            return TrueTimeRx.now().getTime();
        } else {
            return System.currentTimeMillis();
        }
    }
}
