/*
 * Shows a Google map in a child SupportMapFragment and lets the user pick the point under the map
 * centre as a location. When the map is ready, the fragment asks for location permission through
 * LocationPermissionManager. Once permission is granted, it turns on the my-location layer and
 * moves the camera once to the device position from DeviceLocationManager. Tapping the select
 * button sends the camera target to LocationPickerViewModel, and that view model's showLoading and
 * locationAddress LiveData drive the progress bar and the callback given to newInstance.
 * Permission and resolution results must be routed back here, the latter by the host calling
 * onResolutionResult.
 */
package com.garvovik.alburuj.ui.main.cart.location

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.garvovik.alburuj.R
import com.garvovik.alburuj.ui.main.MainActivity
import com.garvovik.alburuj.utils.obtainViewModel
import com.garvovik.laflif.ui.location.Location

class LocationPickerFragment : Fragment() {

    companion object {
        /**
         * The listener is kept only in an instance field, not in the arguments bundle.
         */
        fun newInstance(onLocationSelected: (Location, String) -> Unit) = LocationPickerFragment().apply {
            setOnLocationSelectedListener(onLocationSelected)
        }
        /**
         * Request code passed to startResolutionForResult and matched again in onResolutionResult.
         */
        const val LOCATION_RESOLUTION_RESULT_CODE = 1
    }

    private lateinit var googleMap: GoogleMap
    /**
     * Must be assigned before locationAddress emits, or reading this lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onLocationSelected: (Location, String) -> Unit
    /**
     * Lazy and built with context!!, so first access must happen while attached; it receives the
     * permission manager and enabler so it can ask for both itself.
     */
    internal val locationManager by lazy { DeviceLocationManager(context!!, permissionManager, deviceLocationEnabler) }
    internal val permissionManager by lazy { LocationPermissionManager(context!!, this::requestLocationPermission) }
    private val deviceLocationEnabler by lazy { DeviceLocationEnabler(this::requestEnablingLocation) }
    private val viewModel by lazy {obtainViewModel() }
    var locationButton: View? = null
    var relocateButtonLayoutParams: RelativeLayout.LayoutParams? = null


    /**
     * Found by id in the inflated layout, so it is only valid after onCreateView.
     */
    internal val mapFragment by lazy {
        childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_map_location_picker, container, false)
    }

    @SuppressLint("MissingPermission")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        requireView().findViewById<TextView>(R.id.selectLocationButton).setSelectLocationButtonListener()


        // googleMap is assigned only in this callback, so setMapPadding and moveCamera must not
        // run before it fires.
        mapFragment.getMapAsync {
            googleMap = it

            // Fixed starting view at zoom 10, shown until a device location arrives.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(15.6004147,32.5073599), 10f))
            permissionManager.withLocationPermission {
                Log.d(tag, "onMapReady enable map location")
                googleMap.isMyLocationEnabled = true
                // Runs only after permission is granted, and animates the camera to the first
                // device fix.
                locationManager.callOnceWithLocation {
                    Log.d(tag, "onMapReady locationManager.getLocation")
                    moveCamera(it)
                }

            }

            // Look up the map's built-in my-location button so it can be moved to the bottom
            locationButton = (mapFragment.view?.findViewById<View>(1)?.parent as View)
                .findViewById<View>(2)
            // The as? cast gives null when the parent is not a RelativeLayout, which turns the
            // rule and margin calls below into no-ops.
            relocateButtonLayoutParams = locationButton?.layoutParams as? RelativeLayout.LayoutParams

            // Passing 0 clears the top alignment so that the bottom alignment on the next line
            // takes effect.
            relocateButtonLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            relocateButtonLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            setMapMargin(20)
            setMapPadding(0)

        }

        setupObservers()
    }

    /**
     * Converts the value to pixels with the screen density; for example, 20 dp at density 2.0
     * gives 40 px. The right margin is always 20 in the same unit.
     */
    private fun setMapMargin(bottomPadding: Int, unit: Int = TypedValue.COMPLEX_UNIT_DIP) {
        val bottomMarginPx = TypedValue.applyDimension(unit, bottomPadding.toFloat(),
            context?.resources?.displayMetrics).toInt()
        val rightMarginPx = TypedValue.applyDimension(unit, 20f,
            context?.resources?.displayMetrics).toInt()
        relocateButtonLayoutParams?.setMargins(0, 0, rightMarginPx, bottomMarginPx)
        locationButton?.requestLayout()
    }

    private fun setMapPadding(bottomPadding: Int, unit: Int = TypedValue.COMPLEX_UNIT_DIP) {
        val bottomPaddingPx = TypedValue.applyDimension(unit, bottomPadding.toFloat(),
            context?.resources?.displayMetrics).toInt()
        // Bottom padding shifts the map controls and the effective centre up; with 0 there is no
        // shift.
        googleMap.setPadding(0,0,0, bottomPaddingPx)
    }

    internal fun moveCamera(pointLatLng: LatLng?) {
        // A null point is only logged and the camera stays where it is.
        if (pointLatLng == null) {
            Log.d(tag, "move camera received a null LatLng")
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(pointLatLng))
        }
    }

    private fun View.setSelectLocationButtonListener() {
        setOnClickListener {
            // The progress bar is shown at once, before the view model reports showLoading.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Asks for the map again instead of using googleMap, so a tap that comes before the
            // first map callback still works.
            mapFragment.getMapAsync {
                try {
                    selectLocation(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Error while selecting location, please ", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    internal fun selectLocation(googleMap: GoogleMap) {
        // The camera target is the visible map centre, which is the point the user has dragged
        // under the marker area.
        val pointLatLng = googleMap.cameraPosition.target
        viewModel.getAddressForLocation(pointLatLng.latitude, pointLatLng.longitude)
    }

    private fun setupObservers() {
        viewModel.showLoading.observe(this, Observer { isLoading ->
            isLoading?.let { showLoading(it) }
        })
        viewModel.locationAddress.observe(this, Observer { locationAddress ->
            locationAddress?.let {
                // The listener fires only when both an address and viewModel.latLng are present.
                val listener = onLocationSelected
                viewModel.latLng?.let { selectedLatLng ->
                    listener(selectedLatLng, it)
                    // Clearing the value stops the same address from being delivered again when
                    // the observer re-attaches.
                    viewModel.locationAddress.value = null
                }
            }
        })
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading){
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    fun setOnLocationSelectedListener(listener: (Location, String) -> Unit) {
        this.onLocationSelected = listener
    }

    internal fun requestLocationPermission(permissionsArray: Array<String>) {
        Log.d("Picker", "requestLocationPermission: requesting")
        // The request code comes from permissionManager so that onRequestPermissionsResult can
        // recognise this request.
        requestPermissions(permissionsArray, permissionManager.PERMISSION_REQUEST_LOCATION)
    }

    internal fun requestEnablingLocation(status: Status) {
        try {
            // The result of this dialog goes to the activity, which has to pass it to
            // onResolutionResult.
            status.startResolutionForResult(activity, LOCATION_RESOLUTION_RESULT_CODE)
        } catch (e: IntentSender.SendIntentException) {
            TODO("This app does not support your device " +
                    "(startResolutionForResult thrown" + "an error")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("Picker", "onRequestPermissionsResult: "+ requestCode)
        // Results for other request codes are ignored here.
        if (requestCode == permissionManager.PERMISSION_REQUEST_LOCATION) {
            Log.d("Picker", "inside code: "+ requestCode)
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Paired with connect in onStart, so location updates run only while the fragment is started.
     */
    override fun onStop() {
        super.onStop()
        locationManager.disconnect()
    }

    override fun onStart() {
        super.onStart()
        locationManager.connect()
    }

    /**
     * Only LOCATION_RESOLUTION_RESULT_CODE is handled; data is not used.
     */
    fun onResolutionResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            LOCATION_RESOLUTION_RESULT_CODE -> deviceLocationEnabler.onResolutionResult(resultCode)
        }
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private fun obtainViewModel() = (activity as MainActivity).obtainViewModel(LocationPickerViewModel::class.java)
}
