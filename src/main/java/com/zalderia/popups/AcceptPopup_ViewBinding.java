/*
 * Copies the views of the inflated popup layout into AcceptPopup's four view fields and clears
 * them again on unbind; ButterKnife.bind in AcceptPopup looks this class up by name and constructs
 * it.
 */
package com.zalderia.popups;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class AcceptPopup_ViewBinding implements Unbinder {

    private AcceptPopup target;

    @UiThread
    public AcceptPopup_ViewBinding(AcceptPopup target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout or its view has a different
        // type, and the quoted field name goes into that error.
        target.confirmCode = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'confirmCode'", TextView.class);
        target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
        target.agree = Utils.findRequiredViewAsType(source, R.id.agree, "field 'agree'", CheckBox.class);
        target.agreeText = Utils.findRequiredViewAsType(source, R.id.agreeText, "field 'agreeText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AcceptPopup target = this.target;
        // A second unbind fails here, because the first one nulls target before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.confirmCode = null;
        target.code = null;
        target.agree = null;
        target.agreeText = null;
    }
}
