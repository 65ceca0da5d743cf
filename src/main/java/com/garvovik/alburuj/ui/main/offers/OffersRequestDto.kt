/*
 * Carries the language and optional page number and size for an offers request.
 */
package com.garvovik.alburuj.ui.main.offers

class OffersRequestDto(
    val lan: String,
    val pageNo: Int?,
    val pageSize: Int?
)
