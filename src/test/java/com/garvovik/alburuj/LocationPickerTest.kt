/*
 * Tests the delivery location picker opened from the cart's finalize sheet. It covers the location
 * permission request, the prompt to turn on location in settings, following the device's reported
 * position and returning the chosen address to the sheet. A permission dialog is answered by
 * taking the intent the activity started for a result and feeding a result back through
 * Robolectric. The second test repeats this to show that a refusal, or a cancelled settings
 * screen, is asked again when the user returns.
 */
package com.garvovik.alburuj

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.ui.main.cart.location.LocationPickerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LocationPickerTest : ShopTest() {
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Opens the map from the finalize sheet of a one-item cart. The device's location is off until
     * its settings screen turns it on.
     */
    private fun openPicker(): Pair<MainActivity, Dialog> {
        cart(item(1))
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = openCart()
        val sheet = activity.order()
        sheet.findViewById<View>(R.id.deliveryAddressLocation).performClick()
        return activity to sheet
    }

    @Test
    fun picksTheMapCentreAndReturnsItsAddressToTheSheet() {
        val (activity, sheet) = openPicker()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is LocationPickerFragment }
        activity.answerPermissionDialog(PackageManager.PERMISSION_GRANTED)
        val picker = activity.findViewById<View>(R.id.map).findViewById<View>(2)
        waitFor { picker.isShown }
        // With permission granted but GPS off, the fragment starts the system location settings
        // for a result. GPS is turned on before RESULT_OK is returned, so the picker can go on.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, Intent())

        // The device reports where it is; the map moves there.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 15.6440
            longitude = 32.4780
        })
        // Only the leading digits are compared, since the shown text may carry more decimals or
        // other text.
        waitFor { activity.findViewById<TextView>(1).text.startsWith("15.644") }
        activity.click(R.id.selectLocationButton)
        waitFor { sheet.isShowing }
        // Select brings the sheet back with the address filled in and all four delivery options
        // still present.
        assertEquals("Deliver to: Omdurman", sheet.findViewById<TextView>(R.id.addressLocationEditText).text.toString())
        assertEquals(4, sheet.findViewById<RadioGroup>(R.id.cartOptionsRadioGroup).childCount)
    }

    /**
     * Answers the next permission dialog through the system's own result path.
     */
    private fun Activity.answerPermissionDialog(result: Int) {
        // Robolectric records the permission request as an activity started for a result, so this
        // wait also waits for the fragment to ask.
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val dialog = shadowOf(this).nextStartedActivityForResult
        // The permission names are read back from the request's own extras and returned unchanged,
        // each paired with the given result.
        val names = dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertTrue(names.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Only a grant also changes the app's permission state, so a later permission check agrees
        // with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*names)
        shadowOf(this).receiveResult(dialog.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        waitFor { true }
    }

    @Test
    fun aRefusalOrACancelIsAskedAgainWhenTheUserComesBack() {
        val (activity, _) = openPicker()
        activity.answerPermissionDialog(PackageManager.PERMISSION_DENIED)
        // A denial must not lead straight to the settings screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult())
        leaveAndReturn()
        // The second dialog appears only after leaving and returning, which shows that the request
        // is repeated on return.
        activity.answerPermissionDialog(PackageManager.PERMISSION_GRANTED)
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // A cancelled settings screen is treated the same way: after leaving and returning, the
        // settings intent is started again.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, Intent())
        leaveAndReturn()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
}
