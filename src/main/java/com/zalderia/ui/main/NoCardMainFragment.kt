/*
 * Shows the main screen for an account without an attached card. On top of the shared setup from
 * MainFragmentBase, it adds the partners image, a banner and an authorize button, and both the
 * banner and the button open MainActivity's auth activity. The MainView card methods are left
 * empty, so any card calls from the presenter do nothing here.
 */
package com.zalderia.ui.main

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import com.zalderia.bmstest.R
import com.zalderia.helpers.RoundedCornersTransformation
import com.zalderia.staff.api.tools.PicassoProvider
import com.zalderia.staff.models.Card
import com.zalderia.ui.activities.MainActivity

import kotlinx.android.synthetic.main.fragment_main_no_card.*

/**
 * This class used to draw main screen when no card attached to account
 */
class NoCardMainFragment : MainFragmentBase() {


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        // Rejects any other host when the fragment attaches, before the base class's cast in
        // onViewCreated would run.
        if (activity !is MainActivity) {
            throw RuntimeException("Fragment can be attache to main activity only")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both images are rounded and fitted to their views, and pic is reused for the second
        // request.
        var pic = PicassoProvider.getPicasso(context)
                .load(R.drawable.ic_launcher)
                .transform(RoundedCornersTransformation(4, 0))
                .fit()

        pic.into(mainScreenPartnersImage)

        pic = PicassoProvider.getPicasso(context)
                .load(R.drawable.banner)
                .transform(RoundedCornersTransformation(4, 0))
                .fit()

        pic.into(bannerNoCard)

        authorizeButton.setOnClickListener(object: View.OnClickListener{
            public override fun onClick(v: View?) {
                authorize()
            }
        })

        bannerNoCard.setOnClickListener(object: View.OnClickListener{
            public override fun onClick(v: View?) {
                authorize()
            }
        })

    }

    public fun authorize() {
        // getActivity returns null once the fragment is detached, and then the tap does nothing.
        val activity: MainActivity? = getActivity() as MainActivity?
        if (activity != null) {
            activity.openAuthActivity()
        }

    }

    override val newsList: RecyclerView?
        get() = placeNewsList

    override val newsBlock: View?
        get() = placeNewsBlock

    override val mapLayout: RelativeLayout
        get() = mainScreenMapLayout

    override val partnersLayout: RelativeLayout
        get() = mainScreenPartnersLayout

    override fun showCard(card: Card) {

    }

    override fun hideCard() {

    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_no_card
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
