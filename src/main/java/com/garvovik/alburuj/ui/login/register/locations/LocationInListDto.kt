/*
 * Holds one location's numeric id and display text, as listed in a locations response.
 */
package com.garvovik.alburuj.ui.login.register.locations

class LocationInListDto(
        val id: Int,
        val text: String
)
