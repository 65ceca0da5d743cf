/*
 * Tests LoginActivity against the backend's user list. A successful login must store a token the
 * backend maps to the user. Form checks must run before any request, and wrong credentials or a
 * lost connection must keep the screen open. A stale bearer token must not disturb the token
 * request.
 */
package com.garvovik.alburuj

import android.widget.EditText
import backend.User
import com.garvovik.alburuj.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : ShopTest() {
    private fun LoginActivity.login(email: String, password: String) {
        findViewById<EditText>(R.id.emailEditText).setText(email)
        findViewById<EditText>(R.id.passwordEditText).setText(password)
        click(R.id.loginButton)
    }

    private fun register() = backend.users.add(User(1, "sara@example.com", "secret1", "Sara Ahmed", "249912345678", 2))

    @Test
    fun logsInSavesTheTokenAndCloses() {
        register()
        val screen = launch(LoginActivity::class.java)
        screen.login("sara@example.com", "secret1")
        waitFor { screen.isFinishing }
        assertEquals("Logged in successfully: Sara Ahmed", toast())
        assertTrue(persistence.isLoggedIn)
        // The saved accessToken must be a key in backend.tokens that points to the registered
        // user.
        assertEquals(backend.users[0], backend.tokens[persistence.accessToken])
    }

    @Test
    fun checksEmailAndPasswordBeforeAsking() {
        val screen = launch(LoginActivity::class.java)
        screen.login("a@b", "secret1")
        // a@b is rejected as too short while a@bc passes, so the next error is for the empty
        // password.
        assertEquals("This email is too short", screen.findViewById<EditText>(R.id.emailEditText).error)
        screen.login("a@bc", "")
        assertEquals("Please enter your password", screen.findViewById<EditText>(R.id.passwordEditText).error)
        // Neither form error sends a request, so no token is issued.
        assertTrue(backend.tokens.isEmpty())
    }

    @Test
    fun wrongCredentialsAndNoConnection() {
        register()
        val screen = launch(LoginActivity::class.java)
        screen.login("sara@example.com", "wrong")
        waitFor { toast() == "Wrong email or password" }
        assertFalse(persistence.isLoggedIn)
        backend.close()
        screen.login("sara@example.com", "secret1")
        waitFor { toast() == "No internet connection" }
        assertFalse(screen.isFinishing)
    }

    /**
     * A bearer header left from an earlier session must not replace the Basic credentials.
     */
    @Test
    fun tokenRequestKeepsBasicCredentialsWhileLoggedIn() {
        register()
        persistence.isLoggedIn = true
        persistence.accessToken = "stale"
        val screen = launch(LoginActivity::class.java)
        // The registered user's phone number is used as the login name here instead of the email.
        screen.login("249912345678", "secret1")
        waitFor { screen.isFinishing }
        assertEquals(backend.users[0], backend.tokens[persistence.accessToken])
    }
}
