/*
 * Covers the profile tab, position 4 of the bottom navigation, in both login states. Logged out,
 * it shows a please-login view whose button starts the login screen. Logged in, it shows the
 * account details from the backend, shares a link through a chooser, and logs out back to the
 * please-login view. The contact dialog starts a web, dial and mail intent in turn.
 */
package com.garvovik.alburuj

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.garvovik.alburuj.ui.login.LoginActivity
import com.garvovik.alburuj.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : ShopTest() {
    private fun openProfile(): MainActivity {
        val activity = main()
        activity.tab(4)
        return activity
    }

    @Test
    fun loggedOutAsksToLogin() {
        val activity = openProfile()
        // The please-login view appears only after the tab has loaded, hence the wait.
        waitFor { activity.findViewById<View>(R.id.pleaseLoginView).isShown }
        assertTrue(activity.texts().contains("Please login to see your profile"))
        activity.click(R.id.profileLogin)
        assertEquals(LoginActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }

    @Test
    fun loggedInShowsTheProfileSharesAndLogsOut() {
        // logIn puts the account and its token into the backend and persistence before the screen
        // opens, so the tab loads that user's details.
        logIn()
        val activity = openProfile()
        activity.waitForText("Sara Ahmed")
        assertTrue(activity.texts().containsAll(listOf("sara@example.com", "249912345678", "Omdurman")))
        waitFor { activity.findViewById<View>(R.id.shareApp).isShown }
        activity.click(R.id.shareApp)
        // Sharing goes through a chooser, whose started intent wraps the real share intent under
        // EXTRA_INTENT.
        val share = activity.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/app/1"))
        activity.click(R.id.profileLogout)
        waitFor { activity.findViewById<View>(R.id.pleaseLoginView).isShown }
        // Logout clears the stored login flag as well as switching back to the please-login view.
        assertFalse(persistence.isLoggedIn)
    }

    @Test
    fun contactUsDialogOpensWebPhoneAndMail() {
        val activity = openProfile()
        activity.click(R.id.contactUs)
        val contacts = dialog()!!
        // Each contact row starts its own intent; nextStarted returns them in the order they were
        // started.
        contacts.findViewById<View>(R.id.contactWeb).performClick()
        assertEquals("http://shop.example", activity.nextStarted()!!.dataString)
        contacts.findViewById<View>(R.id.contactPhone).performClick()
        assertEquals(Intent.ACTION_DIAL, activity.nextStarted()!!.action)
        contacts.findViewById<View>(R.id.contactMail).performClick()
        assertEquals("mailto:support@shop.example", activity.nextStarted()!!.dataString)
        // The negative button is still shown after all three taps, so tapping a contact leaves the
        // dialog open.
        assertTrue(contacts.findViewById<TextView>(android.R.id.button2).isShown)
    }
}
