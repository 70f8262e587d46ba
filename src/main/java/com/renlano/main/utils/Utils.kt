package com.renlano.main.utils

/**
 * A port number from its stored text; a missing, non-numeric or out of range value gives the default.
 */
fun parsePort(text: String?, default: Int): Int {
    val value = text?.toIntOrNull() ?: return default
    return if (value in 1025..65535) value else default
}
