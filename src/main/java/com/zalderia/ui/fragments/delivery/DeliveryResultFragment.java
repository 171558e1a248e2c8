/*
 * Shows the confirmation for a placed offer and closes the hosting activity when OK is pressed.
 * newInstance stores the offer id and retail point id as arguments. onViewCreated reads them back
 * and builds the message from the offer id and the place's address text.
 */
package com.zalderia.ui.fragments.delivery;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.staff.api.requests.OfferRequest;
import com.zalderia.ui.base.fragment.BaseFragment;

public class DeliveryResultFragment extends BaseFragment {

    @BindView(R.id.textResult)
    TextView result;
    @BindView(R.id.okButton)
    View ok;

    private String retailPointId;
    private int offerId;

    public static DeliveryResultFragment newInstance(OfferRequest offerRequest) {
        DeliveryResultFragment fragment = new DeliveryResultFragment();
        // Sized for the two entries put below.
        Bundle args = new Bundle(2);
        args.putInt("OFFER_ID", offerRequest.getId());
        args.putString("RETAIL_POINT_ID", offerRequest.getRetailPoint());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        offerId = getArguments().getInt("OFFER_ID");
        retailPointId = getArguments().getString("RETAIL_POINT_ID");
        // A missing retail point id falls back to "0", which is then parsed and looked up as place
        // id 0.
        if(retailPointId == null)
            retailPointId = "0";

        result.setText(String.format(getString(R.string.delivery_result_congrat), offerId, App.getContainer().getPlaceUseCase().getPlaceById(Integer.parseInt(retailPointId)).getAddressText()));

        ok.setOnClickListener(v -> onOkClicked(v));
    }

    private void onOkClicked(View v) {
        // OK finishes the whole activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_result_delivery;
    }
}
