/*
 * Hosts the login and register screens as fragments in the content view, and shows login on a
 * fresh start. LoginFragment calls back to push the register screen onto the back stack. The
 * RegisterViewModel's login-click event brings back login, either by popping the stack or by
 * adding login again.
 */
package com.garvovik.alburuj.ui.login

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.login.login.LoginFragment
import com.garvovik.alburuj.ui.login.register.RegisterFragment
import com.garvovik.alburuj.ui.login.register.RegisterViewModel
import com.garvovik.alburuj.utils.obtainViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class LoginActivity : AppCompatActivity(), LoginFragment.OnRegisterClicked {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // After recreation the fragment manager restores the existing fragments, so adding login
        // again here would stack a duplicate.
        if (savedInstanceState == null) {
            navigateToLoginScreenWithoutBackStack()
        }
        subscribeToRegisterEvents()
    }

    private fun subscribeToRegisterEvents() {
        val registerViewModel = obtainViewModel(RegisterViewModel::class.java)


        // Observing with the activity as lifecycle owner means the event is delivered only while
        // the activity is active.
        registerViewModel.loginClickedEvent.observe(this, Observer<Void?> { navigateToLoginScreen() })
    }

    private fun navigateToLoginScreenWithoutBackStack() {
        val transaction = supportFragmentManager
            .beginTransaction()
        // Login is added without a back-stack entry, so pressing back from it leaves the activity.
        transaction.add(android.R.id.content, LoginFragment.newInstance(), "javaClass")
        transaction.commit()
    }

    private fun navigateToLoginScreen() {
        // A back-stack entry means register was pushed over login, so popping it reveals login.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            navigateToLoginScreenWithoutBackStack()
        }
    }

    override fun navigateToRegisterScreen(username: String) {
        val fragment = RegisterFragment.newInstance( username)
        val backStateName = fragment.javaClass.name
        // Pops back to an existing register entry if there is one. Only when there is none does it
        // replace and push a named entry, so repeated taps don't stack duplicates.
        if (!supportFragmentManager.popBackStackImmediate(backStateName, 0)) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(android.R.id.content, fragment)
            transaction.addToBackStack(backStateName)
            transaction.commit()
        }
    }


    override fun attachBaseContext(newBase: Context) {
        // Wraps the context with ViewPump so layout inflation in this activity goes through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
