/*
 * Exercises registration from the login screen. openRegister types an email, opens the register
 * form and waits until the location spinner holds 4 entries; fill enters every field and presses
 * register. A valid form starts the terms screen for a result, and an OK result completes sign-up:
 * the user is stored in the backend and logged in locally. The other tests call the view model
 * directly to reach server refusals and to check how phone numbers are normalised.
 */
package com.garvovik.alburuj

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import backend.User
import com.garvovik.alburuj.ui.login.LoginActivity
import com.garvovik.alburuj.ui.login.register.RegisterViewModel
import com.garvovik.alburuj.ui.login.register.TermsActivity
import com.garvovik.alburuj.utils.obtainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterTest : ShopTest() {
    private fun openRegister(): LoginActivity {
        val screen = launch(LoginActivity::class.java)
        screen.findViewById<EditText>(R.id.emailEditText).setText("omar@example.com")
        screen.click(R.id.register)
        // The safe calls cover the time before the register form is inflated; the spinner fills
        // only once the backend has answered.
        waitFor { screen.findViewById<Spinner>(R.id.locationSpinner)?.adapter?.count == 4 }
        return screen
    }

    private fun LoginActivity.fill(name: String, phone: String, location: Int, password: String, confirm: String) {
        findViewById<EditText>(R.id.fullNameEditText).setText(name)
        findViewById<EditText>(R.id.phoneEditText).setText(phone)
        // Position 0 counts as no location chosen, as the refusal checks below show.
        findViewById<Spinner>(R.id.locationSpinner).setSelection(location)
        findViewById<EditText>(R.id.registerPasswordEditText).setText(password)
        findViewById<EditText>(R.id.confirmPasswordEditText).setText(confirm)
        click(R.id.emailRegisterButton)
    }

    @Test
    fun registersAfterTheTermsAndLogsIn() {
        val screen = openRegister()
        assertEquals("omar@example.com", screen.findViewById<EditText>(R.id.registerEmailEditText).text.toString())
        // Location position 3 is stored as locationId 3, and 0912345678 is stored as 249912345678.
        screen.fill("Omar Ali", "0912345678", 3, "pass1", "pass1")
        val terms = shadowOf(screen).nextStartedActivityForResult
        assertEquals(TermsActivity::class.java.name, terms.intent.component!!.className)
        // An OK result is what TermsActivity returns when its box is ticked (see TermsTest), and
        // it lets the registration go on.
        shadowOf(screen).receiveResult(terms.intent, Activity.RESULT_OK, Intent())
        waitFor { screen.isFinishing }
        assertEquals("Registered successfully", toast())
        val user = backend.users.single()
        assertEquals(listOf("omar@example.com", "Omar Ali", "249912345678", "3"),
            listOf(user.username, user.fullName, user.phone, user.locationId.toString()))
        assertTrue(persistence.isLoggedIn)
        // The access token the app stored maps to the new user in the backend's token table.
        assertEquals(user, backend.tokens[persistence.accessToken])
    }

    @Test
    fun formChecksAndServerRefusals() {
        synchronized(backend) {
            // The backend can't answer yet, so the spinner has no locations.
            val early = launch(LoginActivity::class.java)
            early.click(R.id.register)
            early.fill("Omar", "0912345678", 0, "pass1", "pass1")
            assertEquals("Please select your location", toast())
        }
        val screen = openRegister()
        screen.fill("", "0912345678", 1, "pass1", "pass1")
        assertEquals("Please fill all fields", toast())
        screen.fill("Omar", "0912345678", 1, "pass1", "pass2")
        assertEquals("Passwords do not match", toast())
        screen.fill("Omar", "12345", 1, "pass1", "pass1")
        waitFor { toast() == "Please enter a valid phone number" }
        screen.fill("Omar", "0912345678", 0, "pass1", "pass1")
        assertEquals("Please select your location", toast())
        // No refused form reached the terms screen, so no activity was started for a result.
        val terms = shadowOf(screen).nextStartedActivityForResult
        assertEquals(null, terms)

        // This user already holds the username and the number 249900000000. The first call below
        // reuses the username; the second sends 0900000000, which normalises to that same number.
        backend.users.add(User(1, "omar@example.com", "x", "Other", "249900000000", 1))
        val viewModel = screen.obtainViewModel(RegisterViewModel::class.java)
        // Calling the view model directly reaches the server without going through the terms
        // screen.
        viewModel.onRegisterButtonClicked("Omar", "omar@example.com", "0912345678", "Khartoum", 1, "pass1", "pass1", true)
        waitFor { toast() == "This username is already registered" }
        viewModel.onRegisterButtonClicked("Omar", "new@example.com", "0900000000", "Khartoum", 1, "pass1", "pass1", true)
        waitFor { toast() == "This phone number is already registered" }
        // Neither refused request added a user.
        assertEquals(1, backend.users.size)
    }

    @Test
    fun phoneNumbersInEveryFormBecomeOneInternationalForm() {
        val viewModel = openRegister().obtainViewModel(RegisterViewModel::class.java)
        // A bare 9 digits, a leading 0, 249, +249 and 00249 must all become 249912345678. The
        // phone is passed padded with spaces, so trimming is tested too.
        for (phone in listOf("912345678", "0912345678", "249912345678", "+249912345678", "00249912345678")) {
            viewModel.onRegisterButtonClicked("Omar", phone, " $phone ", "Khartoum", 1, "pass1", "pass1", true)
            // Waiting until loading has ended keeps the next request from overlapping this one.
            waitFor { backend.users.size == 1 && viewModel.isDataLoading.value == false }
            // The input form is the assertion message, naming the case that failed. removeAt
            // empties the list for the next round.
            assertEquals(phone, "249912345678", backend.users.removeAt(0).phone)
        }
        // These forms have a wrong country code, a wrong leading digit or extra digits, and each
        // must be refused without adding a user.
        for (phone in listOf("012345678", "0012345678", "248912345678", "1249912345678", "00248912345678")) {
            viewModel.onRegisterButtonClicked("Omar", phone, phone, "Khartoum", 1, "pass1", "pass1", true)
            waitFor { toast() == "Please enter a valid phone number" }
            // Clearing the view model's error and the recorded toasts makes each round wait for
            // its own message, not the one before.
            viewModel.showError.value = null
            org.robolectric.shadows.ShadowToast.reset()
        }
        assertTrue(backend.users.isEmpty())
    }
}
