package com.zalderia.ui.intro

import com.zalderia.App

class IntroPresenter {
    fun loadConfig() {
        // Starts loading the config. Its result is not observed here.
        App.getContainer().getConfigLoader().launchInit()
    }
}
