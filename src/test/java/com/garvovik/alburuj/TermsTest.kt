/*
 * Opens the terms screen twice. Closing with the agree box unticked returns RESULT_CANCELED;
 * closing with it ticked returns RESULT_OK and finishes the screen. RegisterTest relies on that OK
 * result to complete registration.
 */
package com.garvovik.alburuj

import android.app.Activity
import android.widget.CheckBox
import com.garvovik.alburuj.ui.login.register.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TermsTest : ShopTest() {
    @Test
    fun showsTheTermsAndReturnsWhetherTheyWereAgreed() {
        val refused = launch(TermsActivity::class.java)
        assertTrue(refused.texts().any { it.startsWith("Terms and conditions") })
        refused.click(R.id.closeButton)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
        val agreed = launch(TermsActivity::class.java)
        agreed.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        agreed.click(R.id.closeButton)
        assertEquals(Activity.RESULT_OK, shadowOf(agreed).resultCode)
        assertTrue(agreed.isFinishing)
    }
}
