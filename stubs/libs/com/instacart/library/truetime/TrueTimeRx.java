// Stand-in for the TrueTime library's Rx entry (served from no registry here), on RxJava 2.
package com.instacart.library.truetime;

import java.util.Date;

import io.reactivex.Single;

public class TrueTimeRx extends TrueTime {

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    /** Emits the network time once the host's SNTP server has answered. */
    public Single<Date> initializeRx(String host) {
        // This stub asks once; the library queries the pool repeatedly.
        return Single.fromCallable(() -> initialize(host));
    }
}
