/*
 * Holds an endpoints value paired with a key, both as strings.
 */
package com.renlano.main.model

data class EndPointsModel(
        val key: String,
        val endpoints: String
)
