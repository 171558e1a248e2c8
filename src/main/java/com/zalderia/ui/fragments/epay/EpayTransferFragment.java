/*
 * Sends a money transfer for one place and reports its outcome, and picks up the check of an
 * earlier payment whose result was not known. onSendClick checks the inputs and starts
 * SendPaymentTask, which stores an md5-based operation id in preferences before calling sendEpay.
 * On the next onViewCreated, any stored id other than "-1" starts StatusCheckTask. Both tasks end
 * in onTransferResponse, which clears the stored id and writes it back only for an unrecognised
 * code, including the 48 both tasks create on a network failure.
 */
package com.zalderia.ui.fragments.epay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.popups.LoadingPopup;
import com.zalderia.staff.api.requests.EpayRequest;
import com.zalderia.staff.api.responses.EpayResponse;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.Place;
import com.zalderia.ui.base.fragment.BaseFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit.RetrofitError;

@SuppressLint("ValidFragment")
public class EpayTransferFragment extends BaseFragment {

	@BindView(R.id.textAddress)
	TextView address;
	@BindView(R.id.okButton)
	View ok;
	private int placeId;
	private LoadingPopup progressPopup;

	public EpayTransferFragment() {
	}

	public EpayTransferFragment(int placeId) {
		this.placeId = placeId;
		Bundle args = new Bundle();
		args.putInt("placeId", placeId);
		setArguments(args);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		// Read back from the arguments because an instance recreated through the empty constructor
		// has placeId left at zero.
		placeId = getArguments().getInt("placeId");

		Place p = App.getContainer().getPlaceUseCase().getPlaceById(placeId);
		address.setText(String.format(getString(R.string.transfer_hint), p.getTitle(), p.getAddressText()));
		progressPopup = new LoadingPopup();

		// "-1" means no operation is waiting for a status check; any other value is an operation
		// id whose earlier outcome was unknown.
		String lastEpay = App.getContainer().getPreferences().getString2(PreferencesHelper.SettingsKeys.lastEpayOperation, "-1");
		if (!lastEpay.equals("-1")) {
			new StatusCheckTask().execute(lastEpay);
		}
	}

	@OnClick(R.id.okButton)
	public void onSendClick() {
		String sum = ((EditText) getActivity().findViewById(R.id.editSum)).getText().toString();
		String comm = ((EditText) getActivity().findViewById(R.id.editComment)).getText().toString();

		// Rejects only the exact strings "", "." and "0"; an input such as "0.00" passes and
		// reaches getAmountCents.
		if (sum == null || sum.equals(".") || sum.equals("0") || sum.equals("")) {
			AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_incorrect_summ));
			return;
		}

		if (comm == null || comm.equals("") || comm.replaceAll("[\\W]", "\\\\$0").equals("")) {
			AlertDialogs.showPlainMessage(getActivity(), getString(R.string.error_incorrect_comment));
			return;
		}

		new SendPaymentTask().execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_epay_transfer;
	}


	/**
	 * Returns the MD5 digest as lowercase hex, two characters per byte, so always 32 characters; a
	 * byte 0x0a gives "a" from toHexString and is padded to "0a". The input is encoded with the
	 * platform default charset.
	 */
	private String md5(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(input.getBytes());

		byte byteData[] = md.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			String hex = Integer.toHexString(0xff & byteData[i]);
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}

		return hexString.toString();
	}

	@Override
	public void onDestroyView() {
		if (progressPopup != null && progressPopup.getDialog() != null && progressPopup.getDialog().isShowing()) {
			progressPopup.dismiss();
		}

		super.onDestroyView();
	}

	public void onTransferResponse(EpayResponse ep, String id) {
		// Cleared first so that every recognised code ends the pending operation; only the default
		// branch writes the id back.
		App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.lastEpayOperation, "-1");

		switch (ep.getCode()) {
			case 0: // success
				AlertDialogs.showMessage(getActivity(), getString(R.string.epay_transfer),  this::onSuccessDismissed);
				break;
			// These three codes are shown with the code number and the response message through
			// R.string.error_server.
			case 17:
			case 12:
			case 49:
				AlertDialogs.showMessage(getActivity(), String.format(getString(R.string.error_server), ep.getCode(), ep.getMessage()),  this::onErrorDismissed);
				break;
			case 50:
				AlertDialogs.showMessage(getActivity(), getString(R.string.not_enought_funds), this::onFundsDismissed);
				break;
			default:
				// the outcome is unknown, so the operation id is kept to check its status later
				AlertDialogs.showMessage(getActivity(), getString(R.string.payment_in_process), this::onInProcessDismissed);
				App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.lastEpayOperation, id);
				break;
		}
	}

	// handle all dialogs
	private void onSuccessDismissed(DialogInterface dialogInterface, int i) {
		// Each outcome dialog ends the same way, by sending back to the activity.
		getActivity().onBackPressed();
	}

	private void onErrorDismissed(DialogInterface dialogInterface, int i) {
		getActivity().onBackPressed();
	}

	private void onFundsDismissed(DialogInterface dialogInterface, int i) {
		getActivity().onBackPressed();
	}

	private void onInProcessDismissed(DialogInterface dialogInterface, int i) {
		getActivity().onBackPressed();
	}

	public class StatusCheckTask extends AsyncTask<String, Void, EpayResponse> {

		String operationId;

		@Override
		protected void onPreExecute() {
			progressPopup.showIfNotShown(getActivity());
			super.onPreExecute();
		}

		@Override
		protected EpayResponse doInBackground(String... params) {
			operationId = params[0];
			try {
				return App.createApi(APIClient.resolveCredentials(getContext())).getEpayStatus(placeId, operationId);
			} catch (RetrofitError ex) {
				EpayResponse baseResponse = new EpayResponse();
				// 48 matches none of the listed cases, so a failed check falls into the default
				// branch and the id is stored again for the next visit.
				baseResponse.setCode(48);
				return baseResponse;
			}
		}

		@Override
		protected void onPostExecute(EpayResponse baseResponse) {
			onStatusReceived(baseResponse);
		}

		protected void onStatusReceived(EpayResponse epayResponse) {
			super.onPostExecute(epayResponse);
			// The response is handled only when findVisibleFragment returns an EpayFragment;
			// otherwise the popup is left open and the stored id stays in preferences.
			if (findVisibleFragment() != null && findVisibleFragment() instanceof EpayFragment) {
				if (progressPopup != null && progressPopup.getDialog() != null && progressPopup.getDialog().isShowing()) {
					progressPopup.dismiss();
				}

				onTransferResponse(epayResponse, operationId);
			}
		}
	}

	public class SendPaymentTask extends AsyncTask<Void, Void, EpayResponse>{

		EpayRequest request;

		@Override
		protected void onPreExecute() {
			progressPopup.showIfNotShown(getActivity());
			super.onPreExecute();
		}

		@Override
		protected EpayResponse doInBackground(Void... params) {
			request = new EpayRequest();
			// The id is built from the registration phone and the current time in milliseconds, so
			// sends at different milliseconds get different ids.
			String id = App.getContainer().getPreferences().getString2(PreferencesHelper.SettingsKeys.registrationPhone, "") + ":" + System.currentTimeMillis();
			try {
				request.setId(md5(id));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			request.setSum(getAmountCents());
			String comment = ((EditText) getActivity().findViewById(R.id.editComment)).getText().toString();
			// Puts a backslash before every non-word character, e.g. "a b!" becomes "a\ b\!".
			comment = comment.replaceAll("[\\W]", "\\\\$0");
			request.setComment(comment);
			// Stored before the network call so that, if no outcome is handled, the next
			// onViewCreated checks this id's status.
			App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.lastEpayOperation, request.getId());
			EpayResponse baseResponse;
			try {
				baseResponse = App.createApi(APIClient.resolveCredentials(getContext())).sendEpay(placeId, request);
			} catch (RetrofitError ex) {
				// a failed request is reported as a pending payment
				baseResponse = new EpayResponse();
				baseResponse.setCode(48);
			}
			return baseResponse;
		}

		@Override
		protected void onPostExecute(EpayResponse baseResponse) {
			onSent(baseResponse);
		}

		protected void onSent(EpayResponse epayResponse) {
			super.onPostExecute(epayResponse);
			// Same visibility check as StatusCheckTask; when it fails, the id saved before sending
			// stays in preferences.
			if (findVisibleFragment() != null && findVisibleFragment() instanceof EpayFragment) {
				if (progressPopup != null && progressPopup.getDialog() != null && progressPopup.getDialog().isShowing()) {
					progressPopup.dismiss();
				}

				onTransferResponse(epayResponse, request.getId());
			}
		}

		private int getAmountCents() {
			String sum = ((EditText) getActivity().findViewById(R.id.editSum)).getText().toString();
			// Converts the typed amount to whole hundredths and drops any further fraction:
			// "12.345" moves to 1234.5 and FLOOR gives 1234, while "5" gives 500.
			return new BigDecimal(sum).movePointRight(2).setScale(0, RoundingMode.FLOOR).intValue();
		}
	}
}
