/*
 * Binds ServerUrlActivity's annotation, server field and reset button. It also attaches click
 * listeners to the reset and save buttons, and both call onTestServerSave with the clicked view.
 * DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable it
 * posts, so a quick double tap leads to one handler call. The two clickable views are kept in
 * fields so unbind can remove their listeners.
 */
package com.zalderia.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderia.bmstest.R;

public class ServerUrlActivity_ViewBinding implements Unbinder {

    private ServerUrlActivity target;
    private View              viewTestServerReset;
    private View              viewTestServerSave;

    public ServerUrlActivity_ViewBinding(ServerUrlActivity target, View source) {
        this.target = target;

        target.mAnnotation = Utils.findRequiredViewAsType(source, R.id.annotation, "field " +
                "'mAnnotation'", TextView.class);
        target.mTestServer =
                Utils.findRequiredViewAsType(source, R.id.test_server, "field 'mTestServer'",
                        EditText.class);
        // The reset view serves as both the mReset field and a click source. castView then checks
        // that it is a Button.
        View view = Utils.findRequiredView(source, R.id.test_server_reset, "field 'mReset' and method " +
                "'onTestServerSave'");
        target.mReset = Utils.castView(view, R.id.test_server_reset, "field 'mReset'", Button.class);
        viewTestServerReset = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestServerSave(v);
            }
        });
        // The save button has no field, only a listener.
        view = Utils.findRequiredView(source, R.id.test_server_save, "method 'onTestServerSave'");
        viewTestServerSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTestServerSave(v);
            }
        });
    }

    @Override public void unbind() {
        ServerUrlActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAnnotation = null;
        target.mTestServer = null;
        target.mReset = null;

        // Removing the listeners stops the views from reaching the activity through the anonymous
        // listeners after unbind.
        viewTestServerReset.setOnClickListener(null);
        viewTestServerReset = null;
        viewTestServerSave.setOnClickListener(null);
        viewTestServerSave = null;
    }
}
