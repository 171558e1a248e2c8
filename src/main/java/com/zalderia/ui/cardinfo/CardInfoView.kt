/*
 * The card info presenter uses this to display a card and open history.
 */
package com.zalderia.ui.cardinfo

import com.zalderia.staff.models.BankCard
import com.zalderia.staff.models.Card

interface CardInfoView {

    fun showCard(card: Card, bankCard: BankCard?)

    fun openHistory()
}
