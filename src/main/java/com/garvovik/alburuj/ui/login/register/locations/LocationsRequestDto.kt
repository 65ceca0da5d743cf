/*
 * Request body carrying the lan value sent when asking for locations.
 */
package com.garvovik.alburuj.ui.login.register.locations

class LocationsRequestDto(
        val lan: String
) {

}
