// Stand-in for Google Play services' client API, a host service these machines lack: connect()
// always succeeds and reports onConnected on the main thread.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult

class Api

class GoogleApiClient private constructor(val context: Context, private val callbacks: List<ConnectionCallbacks>) {
    private var isConnected = false

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    fun connect() {
        isConnected = true
        Handler(Looper.getMainLooper()).post { if (isConnected) callbacks.forEach { it.onConnected(null) } }
    }

    fun disconnect() {
        isConnected = false
    }

    class Builder(private val context: Context) {
        private val callbacks = mutableListOf<ConnectionCallbacks>()

        fun addConnectionCallbacks(callback: ConnectionCallbacks) = apply { callbacks.add(callback) }

        // This stand-in never fails to connect, so the listener is never called.
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        fun addApi(api: Api) = this

        fun build() = GoogleApiClient(context, callbacks)
    }
}

class Status(val statusCode: Int) {
    /**
     * Opens the device's location settings; their result comes back under requestCode.
     */
    fun startResolutionForResult(activity: Activity?, requestCode: Int) {
        activity?.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }

    override fun toString() = "Status{statusCode=$statusCode}"
}

interface ResultCallback<R> {
    fun onResult(result: R)
}

class PendingResult<R>(private val result: R) {
    fun setResultCallback(callback: ResultCallback<R>) = callback.onResult(result)
}
