/*
 * Shows the details of one stored operation. launch puts the operation id into the intent.
 * onCreate binds the views, paints the background, reads the operation by that id from the app
 * container's storage, and fills the text views and toolbar title from it. Status and type codes
 * are mapped to localized labels through the Operation enums. The extra-payment block is hidden
 * only when the extra amount reads exactly "0.00". The toolbar's back listener exists only between
 * onResume and onPause.
 */
package com.zalderia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.events.BalanceEvent;
import com.zalderia.bmstest.R;
import com.zalderia.staff.helpers.AssetImageLoader;
import com.zalderia.staff.helpers.prefs.PreferencesHelper.SettingsKeys;
import com.zalderia.staff.models.Operation;
import com.zalderia.ui.activity.BaseActivity;
import com.squareup.otto.Subscribe;

public class OperationDetailsActivity extends BaseActivity {

    @BindView(R.id.root)             ViewGroup mRoot;
    @BindView(R.id.toolbar)          Toolbar   mToolbar;
    @BindView(R.id.placeText)        TextView  placeText;
    @BindView(R.id.dateText)         TextView  dateText;
    @BindView(R.id.statusText)       TextView  statusText;
    @BindView(R.id.typeText)         TextView  typeText;
    @BindView(R.id.earnBonusText)    TextView  earnBonusText;
    @BindView(R.id.spendBonusText)   TextView  spendBonusText;
    @BindView(R.id.extraPaymentText) TextView  extraPaymentText;
    @BindView(R.id.extraPayBlock)    View      extraPay;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_details);

        // Binding must come after setContentView, because it looks the views up in the inflated
        // layout. Every field stays null until then, and loadBackground and fillViews below need
        // them.
        ButterKnife.bind(this);

        loadBackground("pictures/xhdpi_bg2");

        // getOperationId yields 0 when the intent has no id. fillViews and setupToolbar both need
        // a non-null operation here.
        Operation operation =
                App.getContainer().getOperationStorage().getOperation(getOperationId());

        fillViews(operation);
        setupToolbar(operation);
    }

    /**
     * The extra key must match the one getOperationId reads, or the screen gets id 0.
     */
    public static void launch(Context context, long operationId) {
        Intent intent = new Intent(context, OperationDetailsActivity.class);
        intent.putExtra("ARGUMENTS_ID_KEY", operationId);
        context.startActivity(intent);
    }

    /**
     * The bus registration is BaseActivity's (onStart/onStop); registering again here would throw.
     */
    @Override protected void onResume() {
        super.onResume();
        // Paired with onPause, so a toolbar click only reaches onBackPressed while the screen is
        // resumed.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override protected void onPause() {
        mToolbar.setNavigationOnClickListener(null);
        super.onPause();
    }

    private long getOperationId() {
        return getIntent().getLongExtra("ARGUMENTS_ID_KEY", 0);
    }

    /**
     * A null drawable means the asset could not be loaded. In that case the root gets a solid
     * color from the settingsRgb preference, which defaults to white. Color.parseColor accepts
     * forms such as "#FF0000" or "#80FF0000". It throws IllegalArgumentException on a stored value
     * like "#F00".
     */
    private void loadBackground(String fileName) {
        Drawable drawable = AssetImageLoader.loadDrawable(this, fileName);
        if (drawable == null) {
            String defaultBackgroundColorString =
                    App.getContainer()
                            .getPreferences()
                            .getString2(SettingsKeys.settingsRgb, "#FFFFFF");
            mRoot.setBackgroundColor(Color.parseColor(defaultBackgroundColorString));
        } else {
            mRoot.setBackgroundDrawable(drawable);
        }
    }

    private void setupToolbar(Operation operation) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setSupportActionBar comes first so the title lands on this toolbar. It is the check_for
        // string, a space and the amount, e.g. "Check for" and 150 give "Check for 150".
        setTitle(getString(R.string.check_for) + " " + operation.getAmount());
    }

    private void fillViews(Operation operation) {
        placeText.setText(operation.getPlace());
        updateStatus(operation);
        updateType(operation);
        earnBonusText.setText(String.valueOf(operation.getAmountEarn()));
        spendBonusText.setText(String.valueOf(operation.getAmountSpend()));
        // The test compares strings, so "0", "0.0" or "" all leave the block visible.
        if (operation.getExtraAmount().equals("0.00")) {
            extraPay.setVisibility(View.GONE);
        } else {
            extraPay.setVisibility(View.VISIBLE);
            extraPaymentText.setText(String.valueOf(operation.getExtraAmount()));
        }
        dateText.setText(operation.getDateOperation());
    }

    private void updateStatus(Operation operation) {
        statusText.setText(operation.getState());
        // valueOf needs the state to match a constant name exactly, including case. Any other
        // string throws IllegalArgumentException, so default only covers constants not listed
        // here. Each listed case overwrites the raw state set just above, e.g. "READY" and "NEW"
        // both show the conducted label.
        switch (Operation.Statuses.valueOf(operation.getState())) {
            case CANCEL:
                statusText.setText(getResources().getString(R.string.cancel_transaction));
                break;
            case READY:
            case NEW:
                statusText.setText(getResources().getString(R.string.conducted));
                break;
            case SUCCESS:
            case PROCESSED:
                statusText.setText(getResources().getString(R.string.accepted));
                break;
            default:
                statusText.setText(operation.getState());
        }
    }

    private void updateType(Operation operation) {
        // The same exact-name rule applies to types. EXCHANGE shares the equalizing label with
        // EQUALIZING.
        switch (Operation.Types.valueOf(operation.getType())) {
            case PAYMENT:
            case PAYMENT_AND_CONFIRM:
                typeText.setText(getResources().getString(R.string.payment));
                break;
            case EQUALIZING:
            case EXCHANGE:
                typeText.setText(getResources().getString(R.string.equalizing));
                break;
            case CASHBACK:
                typeText.setText(getResources().getString(R.string.cashback));
                break;
            case DEPOSIT:
                typeText.setText(getResources().getString(R.string.deposit));
                break;
            default:
                typeText.setText(operation.getType());
        }
    }

    @Subscribe @Override public void eventPush(BalanceEvent result) {
        super.eventPush(result);
    }
}
