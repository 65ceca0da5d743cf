/*
 * Request body with the single field lan, holding the passed string.
 */
package com.garvovik.alburuj.ui.main.profile

class ProfileRequestDto(val lan: String)
