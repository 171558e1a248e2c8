/*
 * Offers one checkbox that switches geo push on or off and keeps it in step with the stored
 * setting. A user toggle goes through enableGeoPush, which may ask for location permission, and
 * ends in saveGeoPush. saveGeoPush writes the flag, has GeoPushControlService update itself, and
 * reads the flag back into the box. When permission has to be requested, the flag is saved as on
 * at once, and onRequestPermissionsResult later keeps it or turns it off. The checkbox also gets
 * icons tinted with the text color for both states.
 */
package com.zalderia.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.service.geopush.GeoPushControlService;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.ui.widgets.FineCheckBox;

public class SettingsFragment extends BaseFragment {

    @BindView(R.id.checkbox_geo_push) FineCheckBox checkGeoPush;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ThemeColors.applyTextColorFromParams(getContext(), checkGeoPush, R.color.activity_text_color);
        styleCheckBox(checkGeoPush);
        checkGeoPush.setOnCheckedChangedByUserListener((compoundButton, isChecked) -> onGeoPushToggled(compoundButton, isChecked));
        // The box starts from the stored setting, not from its layout default.
        refreshCheckBox();
    }

    private void onGeoPushToggled(CompoundButton compoundButton, boolean isChecked) {
        handleGeoPushChange(isChecked);
    }

    private void handleGeoPushChange(boolean isChecked) {
        enableGeoPush(isChecked);
    }

    /**
     * Ends in one of four ways: off when disabled, on while permission is requested, off when
     * every location provider is disabled, and on otherwise.
     */
    private void enableGeoPush(boolean enable) {
        if(!enable) {
            saveGeoPush(false);
            return;
        }
        // Either location permission is enough, so the request only happens when both are missing.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED)
        {
            // 1001 is the request code that onRequestPermissionsResult checks for before acting.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            saveGeoPush(true);
            return;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // At least one of the GPS or network providers must be enabled for geo push to be switched
        // on.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Toast.makeText(getContext(), getString(R.string.settings_geo_push_geolocation_disabled), Toast.LENGTH_SHORT).show();
            saveGeoPush(false);
            return;
        }

        saveGeoPush(true);

    }

    /**
     * refreshCheckBox runs last so the box shows the value that was actually stored.
     */
    private void saveGeoPush(boolean enable) {
        App.getContainer().getSecurityUseCase().setGeoPushEnabled(enable);
        GeoPushControlService.updateService(getContext());
        refreshCheckBox();
    }

    /**
     * The flag is read through getGeoPushUC, while saveGeoPush writes through getSecurityUseCase,
     * and the box is changed only when it disagrees with the read value.
     */
    private void refreshCheckBox() {
        boolean fromSettings = App.getContainer().getGeoPushUC().isGeoPushEnabled();
        if(fromSettings != checkGeoPush.isChecked()) {
            checkGeoPush.setCheckedWithoutFireListener(fromSettings);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i("BZZZZZZZZZ", "onRequestPermissionsResult");
        // Results for other request codes are ignored here.
        if (requestCode != 1001) {
            return;
        }

        // Either location permission is enough
        boolean permissionsOk = false;

        // permissions and grantResults are parallel arrays. For [COARSE, FINE] with [DENIED,
        // GRANTED], FINE sets the flag to true. Empty arrays leave it false, which turns geo push
        // off.
        for(int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            int result = grantResults[i];

            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm) && result == PackageManager.PERMISSION_GRANTED) {
                permissionsOk = true;
            }
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(perm) && result == PackageManager.PERMISSION_GRANTED) {
                permissionsOk = true;
            }
        }

        if (permissionsOk) {
            saveGeoPush(true);
        } else {
            Log.i("BZZZZZZZZZ", "no permissions");
            Toast.makeText(
                    getContext(),
                    R.string.settings_geo_push_geolocation_no_permission,
                    Toast.LENGTH_LONG
            ).show();
            saveGeoPush(false);
        }
    }

    private void styleCheckBox(CheckBox c) {
        // Both state icons are tinted with the same text color used for the label in
        // onViewCreated.
        int color = getResources().getColor(R.color.activity_text_color);
        VectorDrawableCompat emptyIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_box_empty, null);
        VectorDrawableCompat checkedIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_box_checked, null);

        Drawable drawableEmpty = DrawableCompat.wrap(emptyIcon);
        // mutate gives this drawable its own state, so the tint does not change other uses of the
        // same icon.
        DrawableCompat.setTint(drawableEmpty.mutate(), color);

        Drawable drawableChecked = DrawableCompat.wrap(checkedIcon);
        DrawableCompat.setTint(drawableChecked.mutate(), color);

        StateListDrawable drawableList = new StateListDrawable();
        drawableList.addState(new int[] { android.R.attr.state_checked }, drawableChecked);
        // The empty state set matches every state, and StateListDrawable uses the first matching
        // entry, so this entry must come after the checked one.
        drawableList.addState(new int[0], drawableEmpty);

        c.setButtonDrawable(drawableList);
        c.setBackgroundDrawable(null);
    }
}
