/*
 * Connects a BonusAdapter.BonusViewHolder to its row views. The constructor finds the title
 * TextView and the icon ImageView by id in the given source view and stores them on the holder,
 * and unbind clears both fields and the stored target.
 */
package com.zalderia.helpers.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class BonusAdapter$BonusViewHolder_ViewBinding implements Unbinder {
  private BonusAdapter.BonusViewHolder target;

  public BonusAdapter$BonusViewHolder_ViewBinding(BonusAdapter.BonusViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    BonusAdapter.BonusViewHolder target = this.target;
    // Because target is nulled here first, a second unbind call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon = null;
  }
}
