/*
 * Hosts the auth flow and shows one step at a time in flContainer. The first creation shows the
 * start step. Each onResume reads the action set by the companion factories: the restore action
 * opens the restore step, and the profile action opens the finish-card step and switches on
 * profile mode. Back handling then depends on that mode and on the step now shown.
 */
package com.zalderia.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.zalderia.bmstest.R
import com.zalderia.ui.activities.MainActivity
import com.zalderia.ui.activity.BaseActivity
import com.zalderia.uimodels.User
import kotlinx.android.synthetic.main.activity_auth.*

class AuthActivity : BaseActivity() {

    companion object {
        fun createStartIntent(context: Context) = Intent(context, AuthActivity::class.java)

        fun createRestoreIntent(context: Context) =
                Intent(context, AuthActivity::class.java).apply { action = "authFragmentRestore" }

        fun createProfileIntent(context: Context) =
                Intent(context, AuthActivity::class.java).apply { action = "authFragmentProfile" }
    }

    // Once true, onBackPressed uses the profile-mode rules. Nothing shown here sets it back to
    // false.
    private var profileMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        setSupportActionBar(defaultToolbar)
        overridePendingTransition(R.anim.ac_auth_slide_in, R.anim.ac_slide_out)
        // Skipped when the activity is recreated, because the fragment manager restores the steps
        // itself and a second start step would stack on top.
        if (savedInstanceState == null) {
            showFragment(AuthStartFragment.newInstance(), "authFragmentStart")
        }
    }

    // Each step is added to the back stack under its tag, so popBackStack returns to the step
    // shown before it.
    fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.flContainer, fragment)
                .addToBackStack(tag)
                .commit()
    }

    override fun onResume() {
        super.onResume()
        val intent = intent
        // Swaps in an empty Intent so the action is handled once. A later onResume, such as on
        // return from the background, then finds no action and pushes no duplicate step.
        setIntent(Intent()) // reset state

        if (intent != null) {
            if (intent.action != null) {
                if (intent.action == "authFragmentRestore") { // if intent like restore
                    // The restore step starts from a new, empty User.
                    val restoreFragment = RestoreAuthFragment.newInstance(User())
                    showFragment(restoreFragment, "authFragmentRestore")
                } else if (intent.action == "authFragmentProfile") {
                    val finishCardFragment = FinishCardFragment.newInstance(User())
                    showFragment(finishCardFragment, "authFragmentProfile")
                    profileMode = true
                }
            }
        }
    }

    override fun onBackPressed() {

        // This cast throws if the container is empty or holds a fragment that is not an
        // AuthAbstractFragment.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.flContainer) as AuthAbstractFragment

        if (!profileMode) {
            // Middle steps pop back to the previous step. If the back stack is empty, the
            // activity's default back behavior runs.
            if (currentFragment !is AuthStartFragment && currentFragment !is FinishCardFragment) {

                val fragmentManager = supportFragmentManager
                if (fragmentManager.backStackEntryCount > 0) {
                    fragmentManager.popBackStack()
                } else {
                    super.onBackPressed()
                }
            } else {
                // From the start or finish step, back goes to MainActivity. CLEAR_TOP closes any
                // activities above an existing MainActivity in the task.
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        } else {
            // In profile mode only AuthProfileFragment pops the stack. Back does nothing on every
            // other step.
            if (currentFragment is AuthProfileFragment) {
                val fragmentManager = supportFragmentManager
                if (fragmentManager.backStackEntryCount > 0) {
                    fragmentManager.popBackStack()
                }
            }
        }
    }
}
