/*
 * Connects a CashbackAdapter.ViewHolder to its row views, found by id in the source view: two
 * TextViews, an ImageView and the CardView. unbind nulls them and the stored target.
 */
package com.zalderia.helpers.Adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class CashbackAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CashbackAdapter.ViewHolder target;

  public CashbackAdapter$ViewHolder_ViewBinding(CashbackAdapter.ViewHolder target, View source) {
    this.target = target;

    // Ids and field names differ: name is nameShop, percent is percentShop and cardView is
    // cardShop.
    target.name = Utils.findRequiredViewAsType(source, R.id.nameShop, "field 'name'", TextView.class);
    target.percent = Utils.findRequiredViewAsType(source, R.id.percentShop, "field 'percent'", TextView.class);
    target.imageShop = Utils.findRequiredViewAsType(source, R.id.imageShop, "field 'imageShop'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardShop, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    CashbackAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a later unbind call sees null and throws.
    this.target = null;

    target.name = null;
    target.percent = null;
    target.imageShop = null;
    target.cardView = null;
  }
}
