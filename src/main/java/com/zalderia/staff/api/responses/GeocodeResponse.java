package com.zalderia.staff.api.responses;

import com.google.gson.a.a_2;
import com.google.gson.a.c;

import java.util.List;

public class GeocodeResponse {

    @a_2
    @c (a = "results")
    private List<Result> mResults;

    @a_2
    @c (a = "status")
    private String status;

    public static class Result {
        @a_2
        @c (a = "geometry")
        private Geometry mGeometry;

        public static class Geometry {
            @a_2
            @c (a = "location")
            private Location mLocation;

            public static class Location {
                @a_2
                @c (a = "lat")
                private float mLat;

                @a_2
                @c (a = "lng")
                private float mLng;
            }
        }
    }

    public boolean isRequestOkay() {
        // "OK" is the only status treated as success. Status must be non-null here.
        return status.equals("OK");
    }

    public Float getLat() {
        // Only the first result is used. With no results this returns 0f, which cannot be told
        // apart from a real zero coordinate. The result list must be non-null.
        if (mResults.size() > 0) {
            return mResults.get(0).mGeometry.mLocation.mLat;
        } else {
            return 0f;
        }
    }

    public Float getLng() {
        // Same rules as getLat(): first result only, 0f when the list is empty.
        if (mResults.size() > 0) {
            return mResults.get(0).mGeometry.mLocation.mLng;
        } else {
            return 0f;
        }
    }
}
