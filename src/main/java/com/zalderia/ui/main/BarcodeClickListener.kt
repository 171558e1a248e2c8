/*
 * Opens the barcode screen, started from the fragment's activity, when the card widget this
 * listener is attached to is clicked.
 */
package com.zalderia.ui.main

import android.view.View

import com.zalderia.staff.models.Card
import com.zalderia.ui.barcode.BarcodeActivity
import com.zalderia.ui.widgets.CardWidget

internal class BarcodeClickListener(private val widget: CardWidget, private val card: Card, private val fragment: CardMainFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.activity!!.startActivity(BarcodeActivity.newIntent(widget.context!!))
    }
}
