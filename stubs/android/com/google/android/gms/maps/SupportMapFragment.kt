// Stand-in for Google Maps, a host service these machines lack: no tiles; the map surface shows
// where the camera points, and the camera follows moveCamera and animateCamera.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(internal val move: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }

    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }
}

class GoogleMap internal constructor(private val surface: TextView, private val myLocationButton: View) {
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    var isMyLocationEnabled = false
        set(value) {
            field = value
            myLocationButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(cameraPosition)
        surface.text = "%.5f, %.5f".format(cameraPosition.target.latitude, cameraPosition.target.longitude)
    }

    /**
     * The camera jumps at once, unlike Google Maps, which animates the move over time.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = surface.setPadding(left, top, right, bottom)
}

/**
 * Its view holds the map surface (id 1) beside the my-location button (id 2), in a RelativeLayout.
 */
class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val surface = TextView(context).apply {
            id = 1
            gravity = Gravity.CENTER
            setBackgroundColor(Color.rgb(200, 230, 201))
            setTextColor(Color.BLACK)
        }
        val myLocationButton = Button(context).apply {
            id = 2
            text = "My location"
            visibility = View.GONE
        }
        map = GoogleMap(surface, myLocationButton)
        val layout = RelativeLayout(context)
        layout.addView(surface, RelativeLayout.LayoutParams(-1, -1))
        layout.addView(myLocationButton, RelativeLayout.LayoutParams(-2, -2).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_END)
        })
        return FrameLayout(context).apply { addView(layout) }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        // If the fragment's view has not been created when the posted message runs, the callback
        // is dropped, whereas Google Maps delivers it once the map is ready.
        Handler(Looper.getMainLooper()).post { map?.let { callback.onMapReady(it) } }
    }
}
