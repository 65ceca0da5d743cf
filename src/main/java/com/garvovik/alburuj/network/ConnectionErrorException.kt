/*
 * Exception for connection failures, whose message defaults to an empty string.
 */
package com.garvovik.alburuj.network

class ConnectionErrorException(msg: String = "") : Exception(msg)
