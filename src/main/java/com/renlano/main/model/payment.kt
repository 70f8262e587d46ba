package com.renlano.main.model

import java.io.Serializable

/**
 * An enabled payment method of rest/info/products; logo is the base64 image text.
 */
data class payment(
        val desc: String,
        val logo: String,
        val url: String,
        val enabled: String
) : Serializable
