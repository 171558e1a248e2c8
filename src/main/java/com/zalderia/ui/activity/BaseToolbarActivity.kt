/*
 * Base activity with a toolbar layout. It adds the fragment from createFragment on first creation
 * and sets up the toolbar with the subclass's title and a back icon.
 */
package com.zalderia.ui.activity

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import com.zalderia.bmstest.R
import com.zalderia.helpers.ActivityToolbarSetup
import com.zalderia.helpers.addFragment

abstract class BaseToolbarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_frame)

        if (savedInstanceState == null) {
            supportFragmentManager.addFragment(createFragment()).commit()
        }

        // Runs after setContentView so the toolbar can be found. Unlike the fragment add, it runs
        // on every creation.
        ActivityToolbarSetup.setupToolbar(
            this,
            getTitleRes(),
            R.drawable.ic_back,
            findViewById<Toolbar>(R.id.toolbar))
    }

    @StringRes
    abstract fun getTitleRes(): Int

    abstract fun createFragment(): Fragment

}
