/*
 * String constants that name register failure cases, each a one-digit code.
 */
package com.garvovik.alburuj.ui.login.register

object RegisterCodes {
    const val USER_EXIST = "1"
    const val PHONE_EXIST = "2"
    const val WRONG_PHONE = "3"
}
