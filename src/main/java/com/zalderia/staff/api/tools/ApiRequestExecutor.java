/*
 * Sends a request through a caller-supplied RequestCall and returns the response body as text,
 * turning failures into NetworkException types. A successful response is still scanned by
 * checkErrorJson, because the server can report an error inside a normal body. Retrofit errors are
 * sorted by kind. For a conversion failure, the error body is parsed for the same code and message
 * pair.
 */
package com.zalderia.staff.api.tools;

import android.util.Log;

import com.zalderia.staff.api.exception.ConnectionException;
import com.zalderia.staff.api.exception.NetworkException;
import com.zalderia.staff.api.exception.ServerReturnedErrorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiRequestExecutor {
	public <TInput> String execute(TInput input, RequestCall<TInput> call) throws NetworkException {
		try {
			Response response = call.send(input);

			String body = readBody(response);
			// This check runs even on success: a body shaped as an error object throws here
			// instead of being returned.
			checkErrorJson(body, response.getUrl());
			return body;

		} catch (RetrofitError e) {
			if (e.getKind() == RetrofitError.Kind.NETWORK) {
				throw new ConnectionException("Connection error", e);
			} else if (e.getKind() == RetrofitError.Kind.CONVERSION) {
				try {
					String body = APIClient.readBody(e.getResponse());

					JSONObject errorJson = new JSONObject(body);

					int code = errorJson.getInt("code");
					String message = errorJson.getString("message");
					throw new ServerReturnedErrorException(code, message, e.getResponse().getUrl());

				} catch (IOException e1) {
					throw new NetworkException("Invalid response and can't read error message", e1);
				} catch (JSONException e1) {
					throw new NetworkException("Invalid response and can't parse error message", e1);
				}

			} else {
				throw new NetworkException(e);
			}
		}
	}

	private void checkErrorJson(String body, String url) throws NetworkException {
		JSONObject json;
		try {
			json = new JSONObject(body);

			List keys = new ArrayList();
			for(Iterator iterator = json.keys(); iterator.hasNext();) {
				keys.add(iterator.next());
			}

			// Only an object with exactly the keys code and message counts as an error. For
			// example, {"code":5,"message":"x"} throws, while adding any third key, such as
			// "data", makes it ordinary data that is passed through.
			if (keys.size() != 2 || !keys.contains("code") || !keys.contains("message")) {
				return;
			}


			int code = json.getInt("code");
			String message = json.getString("message");

			throw new ServerReturnedErrorException(code, message, url);

		} catch (JSONException e) {
			// It's OK, isn't json
			return;
		}
	}

	private static String readBody(Response response) {
		StringBuilder builder = new StringBuilder();

		try {
			// Lines are appended without separators, so a multi-line body comes back joined into
			// one line. On a read failure, the text read so far is returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
			try {
				while (true) {
					String line = reader.readLine();
					if (line == null)
						break;
					builder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			Log.e("BMS_Service", e.toString());
		}

		return builder.toString();
	}

	public interface RequestCall<TInput> {
		Response send(TInput input);
	}
}
