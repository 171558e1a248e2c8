/*
 * Collects a customer's name, email, phone and delivery choice for one retail point's cart and
 * sends them as an order offer. When the stored login is non-empty, the order button validates the
 * form and calls sendOffer at once. Otherwise a registration code is requested for the phone. The
 * code entered in the accept popup is submitted, and a returned password is saved. The card is
 * then checked, and created from the form if needed, before sendOffer runs. All these asynchronous
 * steps share loadingPopup, and each of their end points dismisses it. On success the activity
 * shows the server's answer and the cart of this retail point is cleared.
 */
package com.zalderia.ui.fragments.delivery;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.helpers.EmailValidator;
import com.zalderia.helpers.ErrorHandler;
import com.zalderia.helpers.Result;
import com.zalderia.helpers.ThemeColors;
import com.zalderia.popups.AcceptPopup;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.popups.LoadingPopup;
import com.zalderia.staff.api.requests.CodeRequest;
import com.zalderia.staff.api.requests.OfferRequest;
import com.zalderia.staff.api.responses.PasswordResponse;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.StringUtils;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Card;
import com.zalderia.staff.models.GoodsItem;
import com.zalderia.staff.models.SocialInfo;
import com.zalderia.ui.activities.DeliveryCartActivity;
import com.zalderia.ui.base.fragment.BaseFragment;
import com.zalderia.usecases.card.FindOrCreateCardUC.CheckResult;
import com.zalderia.usecases.exception.UCException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The retail point id comes in through the constructor instead of the fragment arguments, so this
 * lint check is silenced.
 */
@SuppressLint("ValidFragment")
public class DeliveryOfferFragment extends BaseFragment {

    @BindView(R.id.editPhone)
    EditText editPhone;
    @BindView(R.id.editName)
    EditText editName;
    @BindView(R.id.editEmail)
    EditText editEmail;
    @BindView(R.id.deliveryDate)
    EditText deliveryDate;
    @BindView(R.id.deliveryTime)
    EditText deliveryTime;
    @BindView(R.id.order)
    View order;
    @BindView(R.id.courier)
    View courierDelivery;
    @BindView(R.id.ownExp)
    View ownExpDelivery;
    @BindView(R.id.courImage)
    ImageView courImage;
    @BindView(R.id.ownExpImage)
    ImageView ownExpImage;
    @BindView(R.id.deliveryTypeCourier)
    View deliveryTypeCourier;


    /**
     * True selects courier delivery to an address: validation then requires the address fields and
     * the request type becomes "address". False selects pickup.
     */
    private boolean courierSelected = true;

    /**
     * Parses the date field, which updateDateField fills in this same dd.MM.yyyy form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Passed as the fourth argument of the Card built in createCardThenSend.
     */
    private final String defaultDate = "01.01.1970";
    private String retailPointId;
    /**
     * Shown when an offer or a confirmed code is on its way, and dismissed on every success or
     * failure path that ends the flow.
     */
    LoadingPopup loadingPopup;

    public DeliveryOfferFragment(String retailPointId){
        super();
        this.retailPointId = retailPointId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because each setup method below uses the bound views.
        ButterKnife.bind(this, view);
        loadingPopup = new LoadingPopup();
        setupFields();
        setupDeliveryTypeButtons();
        setupOrderButton();
    }

    private void setupFields(){

        // The formatting watcher is added before the "+" guard, so the guard sees the text after
        // formatting.
        editPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Keeps the phone number always starting with "+"
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable phone) {
                // If the leading "+" is lost, for example when the user deletes everything or the
                // text becomes "7912", the whole field is replaced by "+" and the cursor moves to
                // the end. The setText call fires the watchers again, but that pass sees "+" and
                // changes nothing, so there is no loop.
                if(phone.toString().startsWith("+") == false){
                    editPhone.setText("+");
                    editPhone.setSelection(editPhone.getText().toString().length());
                }
            }

        });


        // A non-empty stored login means a client is signed in, so the form is filled from the
        // current card. Its phone gets a "+" so that the guard watcher keeps it.
        if(!StringUtils.isNullOrEmpty(APIClient.loadCredentials(getContext()).getLogin())){

            Card loginedClient = App.getContainer().getCardUseCase().getCard();
            editName.setText(loginedClient.getFirstName() + " " + loginedClient.getLastName());
            editEmail.setText(loginedClient.getEmail());
            editPhone.setText("+" + loginedClient.getPhone());
        }

        Calendar currentDate = Calendar.getInstance();

        // Both pickers are built once and start at the current hour and minute, in 24-hour mode,
        // or at the current day. The click listeners only show these same dialog objects again.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.DialogTheme, (view, hourOfDay, minute) -> updateTimeField(view, hourOfDay, minute), currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), true);
        deliveryTime.setOnClickListener(view -> showTimePicker(timePickerDialog, view));

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DialogTheme, (view, year, monthOfYear, dayOfMonth) -> updateDateField(view, year, monthOfYear, dayOfMonth), currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        deliveryDate.setOnClickListener(view -> showDatePicker(datePickerDialog, view));
    }

    private void updateTimeField(TimePicker view, int hourOfDay, int minute) {
        // Hour 9 and minute 5 give "09:05", the HH:mm form that buildOfferRequest appends after
        // the date.
        deliveryTime.setText(String.format("%02d:%02d", hourOfDay, minute));
    }

    private static void showTimePicker(TimePickerDialog timePickerDialog, View view) {
        timePickerDialog.show();
    }

    private void updateDateField(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month index starts at zero, hence the +1. Day 7, month index 0 and year Y
        // give "07.01.Y", which dateFormat can parse back.
        deliveryDate.setText(String.format("%02d.%02d.%d", dayOfMonth, monthOfYear + 1, year));
    }

    private static void showDatePicker(DatePickerDialog datePickerDialog, View view) {
        datePickerDialog.show();
    }

    /**
     * Runs the checks in order, shows the first failure in a dialog and returns false. Fields are
     * read by id from the activity rather than through the bound views.
     */
    private boolean validateForm() {

        String name = getFieldText(R.id.editName);
        String phone = getFieldText(R.id.editPhone);
        String email = getFieldText(R.id.editEmail);



        // The name must split on single spaces into exactly two parts, because createCardThenSend
        // uses parts 0 and 1. "Ann Lee" passes. "Ann" gives one part, and "Ann  Lee" gives three
        // parts because of the empty middle one. An empty name also gives one part, so it fails
        // here with the split-name message.
        if(name.split(" ").length != 2){
            AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_split_name));
            return false;
        }

        if(name.isEmpty() || phone.isEmpty() || email.isEmpty()) {
            AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_fill));
            return false;
        }
        else {
            EmailValidator validator = new EmailValidator();
            if(validator.isValid(email) == false) {
                AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_email));
                return false;
            }

            // Only digits are counted. "+1 234 567 8901" becomes "12345678901", whose 11 digits
            // pass the length check.
            phone = APIClient.digitsOnly(phone);

            if(phone.length() < 11) {
                AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_incorrect_phone));
                return false;
            }

            // Address, house and room are required only for courier delivery. Pickup skips this
            // check.
            if(courierSelected && (getFieldText(R.id.deliveryAddress).isEmpty() || getFieldText(R.id.deliveryHouse).isEmpty() || getFieldText(R.id.deliveryRoom).isEmpty())){
                AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_fill));
                return false;
            }

            if(getFieldText(R.id.deliveryTime).isEmpty() || getFieldText(R.id.deliveryDate).isEmpty()){
                AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_reg_fill));
                return false;
            }

            return true;
        }

    }

    private void setupOrderButton(){
        // Clicks go through onOrderClicked, which runs validateForm before starting any network
        // call.
        order.setOnClickListener(view -> onOrderClicked(view));
    }

    /**
     * A signed-in client gets the loading popup and a direct send. Otherwise the registration flow
     * starts, and the loading popup appears only once a code is confirmed.
     */
    private void onOrderClicked(View view) {
        if(validateForm()){
            if(!StringUtils.isNullOrEmpty(APIClient.loadCredentials(getContext()).getLogin())){
                loadingPopup.showIfNotShown(getActivity());
                sendOffer();
            }
            else {
                requestRegistrationCode();
            }

        }

    }

    private void setupDeliveryTypeButtons() {
        courierDelivery.setOnClickListener(v -> onCourierSelected(v));
        ownExpDelivery.setOnClickListener(v -> onOwnExpSelected(v));

        // Both delivery icons get the default text color tint. Only one of them is visible at a
        // time.
        ThemeColors themeColors = new ThemeColors(getContext());

        themeColors.applyDefaultIconTint(ownExpImage, R.color.text_default_color);
        themeColors.applyDefaultIconTint(courImage, R.color.text_default_color);
    }

    /**
     * Shows the courier icon and the address block. The flag set here decides validation and the
     * delivery type of the request.
     */
    private void onCourierSelected(View v) {
        courierSelected = true;
        ownExpImage.setVisibility(View.GONE);
        courImage.setVisibility(View.VISIBLE);
        deliveryTypeCourier.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pickup icon and hides the address block, so the address fields are neither checked
     * nor sent.
     */
    private void onOwnExpSelected(View v) {
        courierSelected = false;
        ownExpImage.setVisibility(View.VISIBLE);
        courImage.setVisibility(View.GONE);
        deliveryTypeCourier.setVisibility(View.GONE);

    }

    /**
     * The current card supplies only the client id. Everything else comes from the form and the
     * cart through buildOfferRequest.
     */
    private void sendOffer(){

        Card loginedClient = App.getContainer().getCardUseCase().getCard();

        App.createApi(APIClient.loadCredentials(getContext())).sendOffers(buildOfferRequest(loginedClient), new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The response body is cast to OfferRequest and passed on to the activity.
                handleOfferSent((OfferRequest) o, response);
            }

            public void handleOfferSent(OfferRequest answer, Response s) {
                loadingPopup.dismiss();
                // The activity is used only while the fragment is still attached. The cart is
                // cleared either way, because that call sits outside this check.
                if (isAdded()) ((DeliveryCartActivity)getActivity()).showResult(answer);
                App.getContainer().getCartRepository().clearCart(retailPointId);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPopup.dismiss();
                if (!isAdded()) return;
                int errcode = error.getResponse() != null ? error.getResponse().getStatus() : 0;
                // The error body is read as JSON with "code" and "message" fields, and the code is
                // shown in the unexpected-error text. If there is no response, or reading or
                // parsing fails, the connection-error toast is shown instead.
                try{
                    String body = APIClient.readBody(error.getResponse());
                    JSONObject json = new JSONObject(body);
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    Toast.makeText(getContext(), String.format(getString(R.string.error_unexpected), code), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex){
                    Toast.makeText(getContext(), getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The accept popup opens with no listener. The code listener is attached only after the server
     * accepts the code request, and the phone is sent as digits only.
     */
    private void requestRegistrationCode(){

        AcceptPopup.open(getActivity(), null);

        String phone = APIClient.digitsOnly(editPhone.getText().toString());

        App.createApi(APIClient.defaultCredentials()).requestRegCode(phone, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleRegCodeResponse((Response)o, response);
            }
            public void handleRegCodeResponse(Response o, Response response) {

                AcceptPopup.getInstance().setListener((dialog, password) -> confirmCode(phone, dialog, password));
            }

            // The code is submitted before the dialog closes. The loading popup stays up until
            // checkCardStatus or sendOffer dismisses it, or a refused code or failed call does.
            private void confirmCode(String phone, Dialog dialog, String code) {

                submitRegistrationCode(code, phone);

                dialog.dismiss();
                loadingPopup.showIfNotShown(getActivity());

            }

            @Override
            public void failure(RetrofitError error) {
                // A failed code request only shows the connection message.
                AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_connection));
            }
        });

    }

    /**
     * Sends the entered code for the phone, using the default credentials. A non-empty password
     * means the code was accepted. Response code 1 means an incorrect code, and any other code is
     * shown in the server-error text.
     */
    private void submitRegistrationCode(String code, final String phone) {

        CodeRequest codeRequest = new CodeRequest(code);

        App.createApi(APIClient.defaultCredentials()).sendRegCode(phone, codeRequest, new Callback() {

            @Override
            public void success(Object o, Response response) {
                handlePasswordResponse((PasswordResponse)o, response);
            }
            public void handlePasswordResponse(PasswordResponse password, Response response) {
                if ((password.getPassword() != null) && (!password.getPassword().isEmpty())) {
                    // The phone and the returned password are saved under the registration keys
                    // before checkCardStatus continues the flow.
                    App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPhone, phone);
                    App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPassword, password.getPassword());
                    checkCardStatus();
                }
                else if (password.getCode() == 1) {
                    loadingPopup.dismiss();
                    AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_incorrect_code));
                }
                else {
                    loadingPopup.dismiss();
                    AlertDialogs.showPlainMessage(getActivity(), String.format(getString(R.string.error_server), password.getCode(), "error"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPopup.dismiss();
                AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_connection));
            }
        });

    }

    /**
     * Copies the form, the cart and the card id into a new request. The phone is sent as digits
     * only.
     */
    public OfferRequest buildOfferRequest(Card card) {

        OfferRequest request = new OfferRequest();
        request.setClientName(editName.getText().toString());
        request.setClientEmail(editEmail.getText().toString());
        request.setClientPhone(APIClient.digitsOnly(editPhone.getText().toString()));
        request.setClientId(String.valueOf(card.getId()));
        request.setRetailPoint(retailPointId);

        Map<GoodsItem, Integer> map = App.getContainer().getCartRepository().getCartGoods(retailPointId);
        List<GoodsItem> items = new ArrayList<>();

        // Each cart entry maps an item to its quantity. The quantity is written onto the item as
        // text, so a quantity of 3 becomes the number "3".
        for (Map.Entry<GoodsItem, Integer> entry : map.entrySet()) {
            GoodsItem item = entry.getKey();
            item.setNumber(String.valueOf(entry.getValue().intValue()));
            items.add(item);
        }

        request.setGoodsItems(items);

        // The delivery type is "address" for courier delivery and "pickup" otherwise.
        request.setDeliveryType(courierSelected ? "address" : "pickup");

        if(courierSelected)
        {
            // The address is street A, house B and room C joined with single spaces as "A B C". It
            // is set only for courier delivery.
            String address = getFieldText(R.id.deliveryAddress) + " " + getFieldText(R.id.deliveryHouse) + " " + getFieldText(R.id.deliveryRoom);
            request.setDeliveryAddress(address);
        }

        // The date field is parsed as dd.MM.yyyy and rewritten as yyyy-MM-dd, then "T" and the
        // HH:mm time are appended, so "07.01.Y" with "09:05" gives "Y-01-07T09:05". If parsing
        // fails, the stack trace is printed and the delivery date stays unset.
        try {
            Date date = dateFormat.parse(getFieldText(R.id.deliveryDate));
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
            String datePart = outFormat.format(date);

            String time = getFieldText(R.id.deliveryTime);
            request.setDeliveryDate(datePart + "T" + time);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        request.setComment(getFieldText(R.id.comment));

        // The outgoing request always carries id 0.
        request.setId(0);

        return request;
    }

    /**
     * The card is created off the main thread from the two name words and the email, and the offer
     * is then sent unless that failed.
     */
    private void createCardThenSend() {
        new AsyncTask<String, Void, Exception>() {
            @Override
            protected Exception doInBackground(String... parameters) {
                try {
                    // Name parts 0 and 1 exist because validateForm required exactly two parts.
                    // The exception is returned rather than thrown so that it reaches the main
                    // thread in onPostExecute.
                    App.getContainer().getFindOrCreateCardUC().load(
                            new Card(
                                    getFieldText(R.id.editName).split(" ")[0],
                                    getFieldText(R.id.editName).split(" ")[1],
                                    getFieldText(R.id.editEmail),
                                    defaultDate
                            ));
                    return null;
                } catch (UCException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                onCardCreated(e);
            }

            // A true result from handleError means an error was handled, so the popup is dismissed
            // and nothing is sent. A null error continues to sendOffer.
            private void onCardCreated(Exception error) {
                if(ErrorHandler.handleError(getActivity(), error)) {
                    loadingPopup.dismiss();
                    return;
                }
                sendOffer();
            }
        }.execute();
    }

    /**
     * Looks the view up in the activity and casts it to EditText, so each id passed here must
     * belong to an EditText in the current layout.
     */
    private String getFieldText(int resId) {
        return ((EditText)getActivity().findViewById(resId)).getText().toString();
    }

    /**
     * Runs checkCard(null) in the background and wraps its value or its exception in a Result. On
     * the main thread, any error ends the flow. NO_CARD_FOUND creates the card and then sends, and
     * CARD_FOUND_FROM_SERVER sends at once. Any other value throws a RuntimeException.
     */
    private void checkCardStatus() {
        new AsyncTask<SocialInfo, Void, Result<CheckResult>>() {
            @Override
            protected Result<CheckResult> doInBackground(SocialInfo... parameters) {
                try {
                    CheckResult checkResult = App.getContainer().getFindOrCreateCardUC().checkCard(null);
                    return new Result<>(checkResult, null);
                } catch (UCException e) {
                    return new Result<>(null, e);
                }
            }

            @Override
            protected void onPostExecute(Result<CheckResult> result) {
                super.onPostExecute(result);
                onCheckResult(result);
            }

            protected void onCheckResult(Result<CheckResult> result) {
                if(ErrorHandler.handleError(getActivity(), result.error)) {
                    loadingPopup.dismiss();
                    return;
                }

                if (result.value == CheckResult.NO_CARD_FOUND) {
                    createCardThenSend();
                }
                else if(result.value == CheckResult.CARD_FOUND_FROM_SERVER) {
                    sendOffer();
                }
                else {
                    throw new RuntimeException("Invalid FindOrCreateCardUC.CheckResult");
                }
            }

        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout whose views are bound above and read by id in getFieldText.
        return R.layout.fragment_offer_layout;
    }
}
