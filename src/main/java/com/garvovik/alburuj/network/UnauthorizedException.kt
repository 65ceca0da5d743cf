/*
 * Exception type carrying an optional message, defaulting to an empty string.
 */
package com.garvovik.alburuj.network

class UnauthorizedException(msg: String = "") : Exception(msg)
