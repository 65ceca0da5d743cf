/*
 * Exception for an invalid request, with an optional message.
 */
package com.garvovik.alburuj.network

class InvalidRequestException(msg: String = "") : Exception(msg)
