/*
 * Reads the current card and optional bank card from the app container for the view and forwards
 * history clicks straight back to it.
 */
package com.zalderia.ui.cardinfo

import com.zalderia.App

class CardInfoPresenter(private val view: CardInfoView) {

    fun loadCard(){
        val card = App.getContainer().cardUseCase.card
        val bankCard = App.getContainer().bankCardManager.bankCard
        view.showCard(card, bankCard)
    }

    fun onHistoryClicked(){
        view.openHistory()
    }

}
