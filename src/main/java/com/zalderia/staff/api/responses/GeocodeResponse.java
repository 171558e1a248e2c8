/*
 * Gson model of a geocoding reply: a status string and a list of results, each nested as geometry,
 * then location, then lat and lng. The getters read only the first result's coordinates.
 */
package com.zalderia.staff.api.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeResponse {

    @Expose
    @SerializedName("results")
    private List<Result> mResults;

    @Expose
    @SerializedName("status")
    private String status;

    public static class Result {
        @Expose
        @SerializedName("geometry")
        private Geometry mGeometry;

        public static class Geometry {
            @Expose
            @SerializedName("location")
            private Location mLocation;

            public static class Location {
                @Expose
                @SerializedName("lat")
                private float mLat;

                @Expose
                @SerializedName("lng")
                private float mLng;
            }
        }
    }

    /**
     * True only for the exact, case-sensitive status "OK".
     */
    public boolean isRequestOkay() {
        return status.equals("OK");
    }

    /**
     * Returns 0f, not null, when the list is empty, so an empty result reads as the point 0,0.
     * isRequestOkay is what tells such a miss apart.
     */
    public Float getLat() {
        if (mResults.size() > 0) {
            return mResults.get(0).mGeometry.mLocation.mLat;
        } else {
            return 0f;
        }
    }

    public Float getLng() {
        if (mResults.size() > 0) {
            return mResults.get(0).mGeometry.mLocation.mLng;
        } else {
            return 0f;
        }
    }
}
