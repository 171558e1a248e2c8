package com.zalderia.ui.cardinfo

import com.zalderia.App

class CardInfoPresenter(private val view: CardInfoView) {

    /**
     * Reads the current card data; bankCard may be null.
     */
    fun loadCard(){
        val card = App.getContainer().orderUseCase.card
        val bankCard = App.getContainer().notificationUseCase.bankCard
        view.showCard(card, bankCard)
    }

    fun onHistoryClicked(){
        view.openHistory()
    }

}
