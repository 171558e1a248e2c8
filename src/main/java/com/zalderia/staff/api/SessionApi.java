/*
 * Sends a referrer id to the server through the same executor pattern as RestApi: it builds a
 * ReferrerRequest, and the RequestCall creates an API client from the context, resolved
 * credentials and session store. The response body is ignored, and failures arrive as
 * NetworkException.
 */
package com.zalderia.staff.api;

import android.content.Context;

import com.zalderia.staff.api.exception.NetworkException;
import com.zalderia.staff.api.requests.ReferrerRequest;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.ApiRequestExecutor;
import com.zalderia.staff.helpers.StatusInfo;

import retrofit.client.Response;

public class SessionApi {

    private Context context;
    private StatusInfo sessionStore;
    private ApiRequestExecutor executor;

    public SessionApi(Context context, StatusInfo sessionStore) {
        this.context = context;
        this.sessionStore = sessionStore;

        executor = new ApiRequestExecutor();
    }

    public void sendReferrer(long id) throws NetworkException {
        final ReferrerRequest request = new ReferrerRequest(id);


        executor.execute(request, new ApiRequestExecutor.RequestCall<ReferrerRequest>() {
            @Override
            public Response send(ReferrerRequest t) {
                return APIClient.createApi(context, APIClient.resolveCredentials(context), sessionStore).sendReferrer(t);
            }
        });
    }

}
