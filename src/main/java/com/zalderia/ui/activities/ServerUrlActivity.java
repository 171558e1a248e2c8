/*
 * Lets the user choose the server used in test mode. Once a confirm dialog is accepted, the text
 * field's value, or a fixed default address when the reset button was pressed, is stored under
 * testModeServer. The same confirmation clears the push and phone registration state and restarts
 * MainActivity with FLAG_ACTIVITY_CLEAR_TASK before finishing this screen. updateAnnotation shows
 * the stored server in the annotation text. It shows the reset button only when that server
 * differs from the default.
 */
package com.zalderia.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.popups.ConfirmDialogs;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.ui.activity.BaseActivity;

/**
 * The class represents the screen for entering a test server
 */
public class ServerUrlActivity extends FragmentActivity {

    @BindView(R.id.test_server)       EditText   mTestServer;
    @BindView(R.id.annotation)        TextView   mAnnotation;
    @BindView(R.id.test_server_reset) Button     mReset;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_url);

        ButterKnife.bind(this);
        updateAnnotation();
    }

    /**
     * The binding routes both the save and the reset button here. The clicked view's id decides
     * which URL is stored.
     */
    @OnClick(R.id.test_server_save) void onTestServerSave(final View button) {
        final Activity activity = this;
        ConfirmDialogs.showConfirm(
                this,
                getString(R.string.server_change_confirm),
                (dialog, which) -> {
                    String newServerUrl;
                    if (button.getId() == R.id.test_server_reset) {
                        // This default must equal the one in updateAnnotation. Otherwise the reset
                        // button would stay visible after a reset.
                        newServerUrl = "https://203.0.113.50/part_mobile_8447/";
                    } else newServerUrl = mTestServer.getText().toString().trim();

                    App.getContainer()
                            .getPreferences()
                            .putString2(SettingsKeys.testModeServer,
                                    newServerUrl);
                    App.getContainer()
                            .getPreferences()
                            .putBoolean2(SettingsKeys.isPushRegSent, false);
                    // The registration id lives in a separate preferences file named after
                    // BaseActivity's simple class name. apply writes it asynchronously.
                    SharedPreferences preferences =
                            getSharedPreferences(BaseActivity.class.getSimpleName(),
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("registration_id", "").apply();
                    App.getContainer()
                            .getPreferences()
                            .putString2(SettingsKeys.registrationPhone, "");

                    dialog.dismiss();

                    // Inside a lambda, this is still the activity, so it serves as the Intent
                    // context here.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    activity.finish();
                }, (dialog, which) -> cancelDialog(dialog, which));
    }

    /**
     * Only closes the dialog; nothing is stored.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void updateAnnotation() {
        String testMode = App.getContainer()
                .getPreferences()
                .getString2(SettingsKeys.testModeServer,
                        "https://203.0.113.50/part_mobile_8447/");

        // getString puts the stored server into the annotation resource's placeholder, and
        // Html.fromHtml renders any markup in it.
        mAnnotation.setText(Html.fromHtml(getString(R.string.server_url_annotation, testMode)));
        // Calling equals on the constant keeps this null-safe.
        mReset.setVisibility("https://203.0.113.50/part_mobile_8447/".equals(testMode)
                ? View.GONE
                : View.VISIBLE);
    }
}
