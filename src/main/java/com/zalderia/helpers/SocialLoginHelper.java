/*
 * Signs users in through VK or Facebook and converts each network's profile into a SocialInfo
 * delivered to a SocialLoginListener. VK takes two steps: loginVk starts the SDK login, and
 * fetchVkProfile is called separately once a token exists to query the profile. Facebook takes one
 * call: loginFacebook registers a result callback, starts login, and on success chains a Graph
 * request before notifying the listener. Listener errors carry only the network, not a cause.
 */
package com.zalderia.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.zalderia.staff.models.SocialInfo;
import com.zalderia.staff.models.SocialNetwork;
import com.zalderia.ui.activities.OAuthActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginHelper {

    public static void loginVk(Activity activity) {
        VKSdk.login(activity, permissions);
    }

    /**
     * Scopes requested from VK at login; as a static field it is set at class initialization,
     * before loginVk can run.
     */
    private static String[] permissions = new String[]{"wall", "direct", "email"};

    /**
     * Looks up the signed-in VK user's name, contacts and birth date. The token and email come
     * from the access token, not from this response. Exactly one listener method is called per
     * request.
     */
    public static void fetchVkProfile(final SocialLoginListener listener, final VKAccessToken token) {
        // The user id comes from the SDK's current token rather than the token argument, so both
        // must refer to the same login.
        String userID = VKAccessToken.currentToken().userId;
        VKRequest request = VKApi.users().get(VKParameters.from("user_ids", userID, "fields", "contacts,first_name,last_name,bdate"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                // The users.get response is a list holding the requested user, so only its first
                // element is read.
                VKApiUserFull vkGetUserResponse = (VKApiUserFull) ((VKList) response.parsedModel).get(0);
                String convertedBirthDate = "";
                if (vkGetUserResponse.bdate != null) {
                    // A 10-character value is kept as is. An 8-character dd.MM.yy value is
                    // reparsed and rewritten with a four-digit year, with SimpleDateFormat
                    // choosing the century. Any other length, or a parse failure, leaves the
                    // birthday empty.
                    if (vkGetUserResponse.bdate.length() == 10) {
                        convertedBirthDate = vkGetUserResponse.bdate;
                    } else if (vkGetUserResponse.bdate.length() == 8) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
                        try {
                            Date date = dateFormat.parse(vkGetUserResponse.bdate);
                            dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                            convertedBirthDate = dateFormat.format(date);
                        } catch (ParseException ignored) {}
                    }
                }

                SocialInfo info = new SocialInfo();
                info.setUserId(Integer.toString(vkGetUserResponse.getId()));
                info.setToken(token.accessToken);
                info.setSocialNetwork(SocialNetwork.VK);
                info.setName(vkGetUserResponse.first_name);
                info.setSurname(vkGetUserResponse.last_name);
                info.setPhone(vkGetUserResponse.mobile_phone);
                info.setEmail(token.email);
                info.setBirthday(convertedBirthDate);
                listener.onSuccess(SocialNetwork.VK, info);

            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                listener.onError(SocialNetwork.VK);
            }
        });
    }


    /**
     * The callback fires only after the activity forwards its activity result to callbackManager.
     * Each call registers a new callback on the shared LoginManager before starting login with
     * profile and email permissions.
     */
    public static void loginFacebook(OAuthActivity activity, final CallbackManager callbackManager, final SocialLoginListener listener) {

        // Turns on the Facebook SDK's logging of Graph requests.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                final SocialInfo info = new SocialInfo();
                info.setUserId(loginResult.getAccessToken().getUserId());
                info.setToken(loginResult.getAccessToken().getToken());
                info.setSocialNetwork(SocialNetwork.FACEBOOK);

                // Id and token are already set, so the Graph request only adds name and email
                // before the listener is told.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> fillProfile(info, listener, object, response));

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Fields are read from response.getJSONObject(), not from the object argument. A
            // missing field, such as a declined email, throws and skips the fields after it, yet
            // onSuccess still runs with whatever was set.
            private void fillProfile(SocialInfo info, SocialLoginListener listener, JSONObject object, GraphResponse response) {
                try {
                    info.setName(response.getJSONObject().getString("first_name"));
                    info.setSurname(response.getJSONObject().getString("last_name"));
                    info.setEmail(response.getJSONObject().getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(SocialNetwork.FACEBOOK, info);
            }

            // Cancelling and failing are reported the same way, so the listener cannot tell them
            // apart.
            @Override
            public void onCancel() {
                listener.onError(SocialNetwork.FACEBOOK);
            }

            @Override
            public void onError(FacebookException exception) {
                listener.onError(SocialNetwork.FACEBOOK);
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public interface SocialLoginListener {
        void onSuccess(SocialNetwork network, SocialInfo info);

        void onError(SocialNetwork network);
    }
}
