/*
 * Builds a Retrofit interface for the public Google Maps geocoding endpoint, which turns an
 * address query into a GeocodeResponse.
 */
package com.zalderia.staff.api.tools;

import android.util.Log;

import com.zalderia.staff.api.responses.GeocodeResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class GeocodeAPIClient {


	public interface API {
		@GET("/geocode/json")
		GeocodeResponse getParams(@Query("address") String address);
	}



	public static API createGeocodeApi() {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("http://maps.googleapis.com/maps/api")
				.setLog(new RestAdapter.Log() {
					@Override
					public void log(String s) {
						try {
							BufferedReader br = new BufferedReader(new StringReader(s));
							String str;
							// Each line of a multi-line Retrofit log message becomes its own debug
							// entry. With LogLevel.NONE set below, Retrofit sends nothing here.
							while ( (str=br.readLine()) != null ) {
								Log.d("Retrofit", str);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				})
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.build();

		return restAdapter.create(API.class);

	}
}
