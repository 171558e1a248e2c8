/*
 * Reacts to a location provider change broadcast by calling updateService, which restarts
 * GeoPushControlService to recheck providers or stops it, depending on the geo push setting.
 */
package com.zalderia.service.geopush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class LocationProviderChangedReceiver extends BroadcastReceiver {
    public LocationProviderChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationManager.getProviders(true);

        GeoPushControlService.updateService(context);

    }
}
