/*
 * Shows the intro screen with a welcome text. A tap anywhere on introLayout goes to the main
 * screen or to sign-in, depending on App.isSessionValid. The presenter is made in onCreate, before
 * onResume uses it.
 */
package com.zalderia.ui.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalderia.App
import com.zalderia.bmstest.R
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.auth.AuthActivity
import com.zalderia.ui.base.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_intro.*

class IntroFragment : BaseFragment() {
    private lateinit var presenter: IntroPresenter

    companion object {
        fun create(): IntroFragment {
            return IntroFragment()
        }
    }

    override fun getLayoutId() = R.layout.fragment_intro


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = IntroPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        introLayout.setOnClickListener {
            if (App.isSessionValid()) {
                startActivity(Intent(context, MainActivity::class.java))
            } else {
                startActivity(AuthActivity.createStartIntent(context!!))
            }
            // The intro is finished after either start, so Back does not return to it.
            activity!!.finish()
        }
        // The app name fills the placeholder in intro_welcome_text.
        introWelcomeText.text = String.format(resources.getString(R.string.intro_welcome_text), resources.getString(R.string.app_name))
    }

    override fun onResume() {
        super.onResume()
        // The config is loaded on every resume, not only on first show.
        presenter.loadConfig()
    }

}
