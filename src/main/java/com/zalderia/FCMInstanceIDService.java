/*
 * Reacts to Firebase instance ID token refreshes by sending the new token to the backend through
 * the app's API client. A send happens only when a session token exists and either no registration
 * has succeeded yet or the stored push code differs from the refreshed token. On success, the
 * registration flag and token are saved in preferences, and later refreshes compare against them.
 * A failure saves nothing, so the next refresh tries again.
 */
package com.zalderia;

import com.zalderia.staff.api.requests.PushIdRequest;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.UserCredentials;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        UserCredentials userCredentials = APIClient.loadCredentials(App.getAppContext());
        // Example: with isPushRegSent true and pushCode equal to the new token, nothing is sent;
        // if either check fails, the token goes out only when the stored credentials hold a
        // non-empty session token.
        if ((!App.getContainer().getPreferences().getBoolean2(PreferencesHelper.SettingsKeys.isPushRegSent, false)
                || !App.getContainer().getPreferences().getString2(PreferencesHelper.SettingsKeys.pushCode, "").equals(refreshedToken))
                && !StringUtils.isNullOrEmpty(userCredentials.getToken())) {
            sendTokenToServer(refreshedToken);
        }
    }


    private void sendTokenToServer(final String token) {
        PushIdRequest request = new PushIdRequest();
        request.setKey(token);
        request.setType("android");
        // Uses App.createApi with freshly loaded credentials, so the request carries the current
        // session.
        APIClient.API api = App.createApi(APIClient.loadCredentials(getApplicationContext()));
        api.postPushId(request, new Callback() {
            @Override
            public void success(Object o, Response response) {
                savePushIdState((Response) o, response);
            }

            // Records that registration succeeded and stores the token captured from
            // sendTokenToServer, which onTokenRefresh compares against next time.
            public void savePushIdState(Response o, Response response) {
                App.getContainer().getPreferences().putBoolean2(PreferencesHelper.SettingsKeys.isPushRegSent, true);
                App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.pushCode, token);
            }

            // Leaves the preferences untouched, so the flag or stored code still differ and the
            // next token refresh retries the send.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
