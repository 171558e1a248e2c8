/*
 * Runs a single VK or Facebook login, chosen by the intentNetwork extra, and returns the profile
 * to the caller. onResume reads the network, drops the extra and calls startLogin, which sets
 * socialCallback and starts the chosen login. The result then arrives in onActivityResult and is
 * routed by network. Success sets RESULT_OK with the profile bundle under SocialResponse and
 * finishes, while any error just finishes.
 */
package com.zalderia.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.bmstest.R;
import com.zalderia.helpers.SocialLoginHelper;
import com.zalderia.staff.models.SocialInfo;
import com.zalderia.staff.models.SocialNetwork;
import com.zalderia.ui.activity.BaseActivity;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class OAuthActivity extends BaseActivity {

    private CallbackManager facebookCallbackManager;

    @BindView(R.id.progress)
    View mProgress;

    /**
     * Set from the intent in onResume and kept so that onActivityResult knows which login a result
     * belongs to.
     */
    private SocialNetwork network;
    private SocialLoginHelper.SocialLoginListener socialCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause for Facebook app event tracking.
        AppEventsLogger.activateApp(this);

        if(getIntent().hasExtra("intentNetwork")){
            network = (SocialNetwork) getIntent().getSerializableExtra("intentNetwork");
            // Removing the extra stops a second login when onResume runs again after the login
            // screen returns.
            getIntent().removeExtra("intentNetwork");
            startLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any network was read are ignored.
        if (network == null) {
            return;
        }
        switch (network){
            case VK:
                VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken vkAccessToken) {
                        // The profile is delivered through socialCallback, which startLogin set
                        // before the login started.
                        SocialLoginHelper.fetchVkProfile(socialCallback, vkAccessToken);
                    }

                    @Override
                    public void onError(VKError error) {
                        // A VK error finishes without setResult, so the caller receives
                        // RESULT_CANCELED.
                        finish();
                    }
                });
                break;
            case FACEBOOK:
                // facebookCallbackManager exists only once the FACEBOOK branch of startLogin
                // has run.
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }


    }

    @Override
    protected void onPause() {
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    private void startLogin() {

        // Set before either login starts, so both result paths can report through it.
        socialCallback = new SocialLoginHelper.SocialLoginListener() {
            @Override
            public void onSuccess(SocialNetwork network, SocialInfo response) {
                Intent data = new Intent();
                data.putExtra("SocialResponse", response.toBundle());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(SocialNetwork network) {
                // Finishes without a result, so the caller sees RESULT_CANCELED.
                Log.d("BMS_Service", "Auth failed for "+network.toString());
                finish();
            }
        };

        switch (network){
            case VK:
                SocialLoginHelper.loginVk(this);
                break;
            case FACEBOOK:
                facebookCallbackManager = CallbackManager.Factory.create();
                SocialLoginHelper.loginFacebook(this, facebookCallbackManager, socialCallback);
                break;
        }
    }
}
