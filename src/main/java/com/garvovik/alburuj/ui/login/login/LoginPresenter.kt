/*
 * Validates login input from a LoginFragment, then fetches a token and logs in through
 * networkCall, switching the fragment between its loading, form, error and success states. The
 * fragment is reached only through a weak reference, so every view update is skipped once it has
 * been collected. onLoginButtonClicked stops at the first failed check, before any network call.
 */
package com.garvovik.alburuj.ui.login.login

import com.garvovik.alburuj.network.NetworkCaller
import com.garvovik.alburuj.network.UnknownErrorException
import com.garvovik.alburuj.network.networkCall
import com.garvovik.alburuj.persistence.PersistenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import javax.inject.Inject

class LoginPresenter @Inject constructor(val networkCaller: NetworkCaller,
                                         val persistenceManager: PersistenceManager,
                                         private val viewWeakReference: WeakReference<LoginFragment>) {

    fun getView(): LoginFragment? = viewWeakReference.get()

    fun onViewCreated() {
        getView()?.showLoginForm()
    }

    fun onLoginButtonClicked(email: String, password: String) {
        // Email is checked before password, so only one error shows at a time.
        if(!isEmailValid(email)) {
            getView()?.showEmailNotValid()
            return
        }
        if(!isPasswordValid(password)) {
            getView()?.showPasswordNotValid()
            return
        }

        // getToken and login run one after the other; the token and logged-in flag are saved
        // before login() is called, which sends the token. No token, or a failed login, leaves the
        // user logged out.
        networkCall(
                before = { getView()?.showLoadingView() },
                final = { getView()?.showLoginForm() },
                onConnectionError = { getView()?.onConnectionError() },
                onUnknownError = { getView()?.onUnknownError()},
                onUnauthorized = { getView()?.onUnauthorized() },
                onInvalidRequest = { getView()?.onInvalidRequest() },
                call = {
                    val token = networkCaller.getToken(email, password).dto?.token ?: throw UnknownErrorException()

                    persistenceManager.accessToken = token
                    persistenceManager.isLoggedIn = true

                    val loginResponse = try {
                        networkCaller.login()
                    } catch (e: Exception) {
                        // The flag is reset before rethrowing, so the failure still leaves the
                        // call block.
                        persistenceManager.isLoggedIn = false
                        throw e
                    }

                    withContext(Dispatchers.Main){
                        getView()?.onLoggedInSuccessfully(loginResponse.dto?.fullName ?: "")
                    }
                }
        )
    }

    /**
     * Only length is checked: "a@b" (3) fails, "a@bc" (4) passes.
     */
    private fun isEmailValid(email: String) = email.length > 3

    private fun isPasswordValid(password: String) = password.isNotEmpty()

}
