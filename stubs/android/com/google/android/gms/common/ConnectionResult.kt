// Stand-in for Google Play services' connection result (see common/api/GoogleApiClient.kt).
package com.google.android.gms.common

class ConnectionResult
