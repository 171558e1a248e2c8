// Stand-in for Google Play services' LocationServices (the device's Play services are a host that can't be had here).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
}
