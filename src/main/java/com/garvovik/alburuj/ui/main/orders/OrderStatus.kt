package com.garvovik.alburuj.ui.main.orders

/**
 * Keeps the order status strings as compile-time constants, so they can be used in when branches
 * and annotations.
 */
class OrderStatus {
    companion object {
        const val PENDING = "pending"
        const val COMPLETED = "completed"
        const val PROCESSING = "processing"
        const val REJECTED = "regected"
        const val CANCELLED = "cancelled"
    }
}
