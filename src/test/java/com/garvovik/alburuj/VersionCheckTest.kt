/*
 * Sets the backend's minimum and permissive version codes, then starts the main screen and
 * inspects the update dialog. A permissive code of 18 with a minimum of 10 shows Skip, which
 * dismisses the dialog. A minimum of 19 hides Skip, and Update finishes the activity. A minimum of
 * 18 with a permissive code of 17 shows no dialog.
 */
package com.garvovik.alburuj

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * This build is version 18.
 */
class VersionCheckTest : ShopTest() {
    /**
     * The codes must be set before main(), because the dialog comes up while the main screen
     * starts.
     */
    private fun updateDialog(minimumCode: Int, permissiveCode: Int): AlertDialog? {
        backend.seed.version.minimumCode = minimumCode
        backend.seed.version.permissiveCode = permissiveCode
        main()
        waitFor { dialog() != null }
        return dialog() as AlertDialog?
    }

    @Test
    fun warnsWithSkipAtOrBelowPermissiveCode() {
        val dialog = updateDialog(10, 18)!!
        assertTrue(dialog.isShowing)
        val skip = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Skip", skip.text.toString())
        assertEquals(android.view.View.VISIBLE, skip.visibility)
        skip.performClick()
        waitFor { !dialog.isShowing }
    }

    @Test
    fun belowMinimumCodeTheDialogHasNoSkipAndUpdateCloses() {
        // The build is below the minimum of 19, and that decides the case even though the
        // permissive code of 10 is lower than the build.
        backend.seed.version.minimumCode = 19
        backend.seed.version.permissiveCode = 10
        val activity = main()
        waitFor { dialog() != null }
        val dialog = dialog() as AlertDialog
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
    }

    @Test
    fun noDialogAboveBothCodes() {
        backend.seed.version.minimumCode = 18
        backend.seed.version.permissiveCode = 17
        // Waiting for home data gives the version check time to answer before checking that no
        // dialog appeared.
        main().waitForText("Fruit")
        assertNull(dialog())
    }
}
