package com.zalderia.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.zalderia.staff.models.SocialInfo;
import com.zalderia.staff.models.SocialNetwork;
import com.zalderia.ui.activities.OAuthActivity;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.b_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginHelper {

    public static void loginVk(Activity activity) {
        com.vk.sdk.f.a(activity, permissions);
    }

    private static String[] permissions = new String[]{"wall", "direct", "email"};

    /**
     * Looks up the signed-in VK user's name, contacts and birth date. The token and email come
     * from callback, not from this response. Exactly one listener method is called per request.
     */
    public static void fetchVkProfile(final SocialLoginListener listener, final b_2 callback) {
        String userID = com.vk.sdk.f.c().c_3;
        com.vk.sdk.api.f request = com.vk.sdk.api.a_2.a().a(com.vk.sdk.api.d.a("user_ids", userID, "fields", "contacts,first_name,last_name,bdate"));
        request.a(new com.vk.sdk.api.f.a_2() {
            @Override
            public void a(com.vk.sdk.api.g response) {
                super.a(response);

                // Only one user id is requested, so only the first list entry is read.
                VKApiUserFull vkGetUserResponse = (VKApiUserFull) ((VKList) response.d).a(0);
                String convertedBirthDate = "";
                // A 10-character birth date is kept as is. An 8-character one is read as dd.MM.yy
                // and rewritten with a four-digit year, e.g. "05.03.91" becomes "05.03.1991". Any
                // other length, or a parse failure, leaves "" rather than null.
                if (vkGetUserResponse.s != null) {
                    if (vkGetUserResponse.s.length() == 10) {
                        convertedBirthDate = vkGetUserResponse.s;
                    } else if (vkGetUserResponse.s.length() == 8) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
                        try {
                            Date date = dateFormat.parse(vkGetUserResponse.s);
                            dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                            convertedBirthDate = dateFormat.format(date);
                        } catch (ParseException ignored) {}
                    }
                }

                SocialInfo info = new SocialInfo();
                info.setUserId(Integer.toString(vkGetUserResponse.a()));
                info.setToken(callback.a);
                info.setSocialNetwork(SocialNetwork.VK);
                info.setName(vkGetUserResponse.c);
                info.setSurname(vkGetUserResponse.d);
                info.setPhone(vkGetUserResponse.N);
                info.setEmail(callback.g_3);
                info.setBirthday(convertedBirthDate);
                listener.onSuccess(SocialNetwork.VK, info);

            }

            @Override
            public void a(com.vk.sdk.api.c error) {
                super.a(error);
                listener.onError(SocialNetwork.VK);
            }
        });
    }


    /**
     * Cancel and error both report onError. Success reports only after the Graph request for name
     * and email has answered.
     */
    public static void loginFacebook(OAuthActivity activity, final com.facebook.e callbackManager, final SocialLoginListener listener) {

        com.facebook.h.a(com.facebook.n.REQUESTS);
        // The callback must be registered before the login starts at the end of this method, or
        // the result has nowhere to go.
        com.facebook.login.f.a().a(callbackManager, new com.facebook.g<com.facebook.login.g>() {
            @Override
            public void a(final com.facebook.login.g loginResult) {
                final SocialInfo info = new SocialInfo();
                info.setUserId(loginResult.a().l());
                info.setToken(loginResult.a().d());
                info.setSocialNetwork(SocialNetwork.FACEBOOK);

                GraphRequest request = GraphRequest.a(loginResult.a(), (object, response) -> fillProfile(info, listener, object, response));

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email");
                request.a(parameters);
                request.j();
            }

            // Fields are read in order, and the first missing one throws and skips the rest. With
            // no email, for example, name and surname are set and email is not, yet onSuccess
            // still fires.
            private void fillProfile(SocialInfo info, SocialLoginListener listener, JSONObject object, com.facebook.k response) {
                try {
                    info.setName(response.b().getString("first_name"));
                    info.setSurname(response.b().getString("last_name"));
                    info.setEmail(response.b().getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(SocialNetwork.FACEBOOK, info);
            }

            @Override
            public void a() {
                listener.onError(SocialNetwork.FACEBOOK);
            }

            @Override
            public void a(FacebookException exception) {
                listener.onError(SocialNetwork.FACEBOOK);
            }
        });

        com.facebook.login.f.a().a(activity, Arrays.asList("public_profile", "email"));
    }

    public interface SocialLoginListener {
        void onSuccess(SocialNetwork network, SocialInfo info);

        void onError(SocialNetwork network);
    }
}
