package com.garvovik.alburuj

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.garvovik.alburuj.ui.main.cart.location.LocationPickerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LocationPickerTest : ShopTest() {
    @Test
    fun picksTheMapCentreAndReturnsItsAddressToTheSheet() {
        cart(item(1))
        // The device's location is off until its settings screen turns it on.
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = openCart()
        val sheet = activity.order()
        sheet.findViewById<View>(R.id.deliveryAddressLocation).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is LocationPickerFragment }
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val picker = activity.findViewById<View>(R.id.map).findViewById<View>(2)
        waitFor { picker.isShown }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, Intent())

        // The device reports where it is; the map moves there.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 15.6440
            longitude = 32.4780
        })
        waitFor { activity.findViewById<TextView>(1).text.startsWith("15.644") }
        activity.click(R.id.selectLocationButton)
        waitFor { sheet.isShowing }
        assertEquals("Deliver to: Omdurman", sheet.findViewById<TextView>(R.id.addressLocationEditText).text.toString())
        assertEquals(4, sheet.findViewById<RadioGroup>(R.id.cartOptionsRadioGroup).childCount)
    }
}
