/*
 * Wraps just the integer id of the order to be cancelled.
 */
package com.garvovik.alburuj.ui.main.orders.orderdetails

class CancelOrderRequestDto(val id: Int)
