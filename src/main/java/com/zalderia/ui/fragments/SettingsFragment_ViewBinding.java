/*
 * Assigns SettingsFragment's geo push checkbox from its layout by id and clears it on unbind. A
 * missing or wrongly typed view makes the lookup throw, and a second unbind throws
 * IllegalStateException.
 */
package com.zalderia.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;
import com.zalderia.ui.widgets.FineCheckBox;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.checkGeoPush = Utils.findRequiredViewAsType(source, R.id.checkbox_geo_push, "field 'checkGeoPush'", FineCheckBox.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkGeoPush = null;
  }
}
