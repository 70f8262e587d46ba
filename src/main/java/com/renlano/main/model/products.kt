package com.renlano.main.model

import java.io.Serializable

/**
 * A plan of rest/info/products, as the plan screen lists it.
 */
data class products(
        val id: String,
        val description: String,
        val timePeriod: String,
        val price: String
) : Serializable
