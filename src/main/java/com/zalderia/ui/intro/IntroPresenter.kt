package com.zalderia.ui.intro

import com.zalderia.App

class IntroPresenter {
    fun refreshSession() {
        // Starts the card use case. Its result is not observed here.
        App.getContainer().getConfigLoader().launchInit()
    }
}
