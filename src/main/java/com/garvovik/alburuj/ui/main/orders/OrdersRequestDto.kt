/*
 * Carries an optional language, status filters, and page number and size.
 */
package com.garvovik.alburuj.ui.main.orders

class OrdersRequestDto(
        val lan: String?,
        val statuses: List<String>?,
        val pageNo: Int?,
        val pageSize: Int?
)
