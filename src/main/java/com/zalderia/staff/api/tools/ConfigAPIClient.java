/*
 * Builds the Retrofit interface that fetches an app's configuration with GET {endPoint}/{appId}
 * and returns the raw Response for the caller to read. The HTTP client comes from
 * createHttpClient. The log adapter splits each multi-line Retrofit message into separate debug
 * lines, although LogLevel.NONE keeps logging off.
 */
package com.zalderia.staff.api.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class ConfigAPIClient extends APIClient {


	public interface API {
		@GET("/{appId}")
		Response getConfig(@Path("appId") String appId);

	}

	public static API createConfigApi(Context context, String endPoint) {
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(endPoint).setLog(new RestAdapter.Log() {
			@Override
			public void log(String s) {
				try {
					BufferedReader br = new BufferedReader(new StringReader(s));
					String str;
					while ((str = br.readLine()) != null) {
						Log.d("Retrofit", str);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}).setClient(new OkClient(createHttpClient(null, null))).setLogLevel(RestAdapter.LogLevel.NONE).build();

		return adapter.create(API.class);
	}
}
