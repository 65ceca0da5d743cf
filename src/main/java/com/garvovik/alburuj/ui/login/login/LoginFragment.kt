/*
 * Shows a login form, passes the typed email and password to an injected LoginPresenter, and
 * offers public methods that switch between a progress view and the form, mark invalid fields and
 * toast outcomes. A Dagger component, built lazily from the application component and a
 * LoginModule given this fragment, injects the presenter in onAttach. The host context must
 * implement OnRegisterClicked, and both register views hand it the current email text. Once the
 * view and its listeners exist, the presenter is notified through onViewCreated.
 */
package com.garvovik.alburuj.ui.login.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.login.dependency.DaggerLoginComponent
import com.garvovik.alburuj.ui.login.dependency.LoginComponent
import com.garvovik.alburuj.ui.login.dependency.LoginModule
import com.garvovik.alburuj.utils.getApp
import kotlinx.android.synthetic.main.fragment_login.*
import kotlinx.android.synthetic.main.fragment_login.view.*
import javax.inject.Inject

class LoginFragment : Fragment() {
    private var listener: OnRegisterClicked? = null

    /**
     * Built on first access, which is the inject call in onAttach.
     */
    private val component: LoginComponent by lazy {
        DaggerLoginComponent.builder()
            .applicationComponent(activity?.getApp()?.component)
            .loginModule(LoginModule(this))
            .build()
    }

    @Inject
    lateinit var presenter: LoginPresenter

    override fun onAttach(context: Context) {
        // Runs before super.onAttach, so presenter is set before any later lifecycle method reads
        // it.
        component.inject(this)
        super.onAttach(context)
        if (context is OnRegisterClicked) {
            this.listener = context
        } else {
            // A host without the interface fails at attach instead of silently ignoring register
            // taps.
            throw RuntimeException("$context must implement OnRegisterClicked")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.registerTextView.setOnClickListener { navigateToRegisterScreen() }
        view.register.setOnClickListener { navigateToRegisterScreen() }
        view.loginButton.setOnClickListener { onLoginButtonClicked() }
        // Called last, after every click listener is wired.
        presenter.onViewCreated()
    }

    companion object {
        fun newInstance() = LoginFragment().apply {
            arguments = Bundle()
        }
    }

    private fun onLoginButtonClicked() {
        // Synthetic views resolve against the inflated layout, so this needs the view to exist.
        val email = emailEditText.text
        val password = passwordEditText.text
        presenter.onLoginButtonClicked(email.toString(), password.toString())
    }

    private fun navigateToRegisterScreen() {
        // The listener is null after onDetach, so a late tap does nothing; an empty field passes
        // an empty string.
        listener?.navigateToRegisterScreen(emailEditText.text.toString())
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference taken in onAttach.
        listener = null
    }

    fun showEmailNotValid() {
        emailEditText.error = getString(R.string.error_invalid_email)
    }

    fun showPasswordNotValid() {
        passwordEditText.error = getString(R.string.error_invalid_password)
    }

    fun showLoadingView() {
        // Progress and form are shown one at a time; showLoginForm reverses this.
        loginProgress.visibility = View.VISIBLE
        loginForm.visibility = View.GONE
    }

    fun showLoginForm(){
        loginProgress.visibility = View.GONE
        loginForm.visibility = View.VISIBLE
    }

    fun onLoggedInSuccessfully(fullName: String) {
        Toast.makeText(activity, "Logged in successfully: $fullName", Toast.LENGTH_SHORT).show()
        // Finishing the host activity ends the login screen after the toast is queued.
        activity?.finish()
    }

    fun onConnectionError() {
        Toast.makeText(activity, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
    }

    fun onUnauthorized() {
        Toast.makeText(activity, getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show()
    }

    fun onInvalidRequest() {
        Toast.makeText(activity, getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show()
    }

    fun onUnknownError() {
        // Shows the same text as onInvalidRequest, passing the resource id directly.
        Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show()
    }

    interface OnRegisterClicked {
        fun navigateToRegisterScreen(username: String)
    }

}
