/*
 * Hands out one lazily created Otto bus whose posts reach subscribers on the main thread.
 */
package com.zalderia.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static MainThreadBus bus;

    public static MainThreadBus getBus(){
        if(bus==null){
            bus = new MainThreadBus();
        }
        return bus;
    }

    // Bus that always delivers events on the main thread
    public static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public MainThreadBus() {
        }

        @Override
        public void post(final Object event) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // From background threads, delivery is queued to the main looper, so post returns
                // before subscribers run.
                this.mainHandler.post(() -> MainThreadBus.this.postToBus(event));
            }
        }

        /**
         * Calls Bus.post directly, skipping the thread check because the handler already runs this
         * on the main looper.
         */
        private void postToBus(Object event) {
            super.post(event);
        }
    }
}
