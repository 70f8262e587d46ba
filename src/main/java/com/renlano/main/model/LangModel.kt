/*
 * Describes one language: its own name, ISO code, name and RTL flag.
 */
package com.renlano.main.model

data class LangModel(
        val self_name: String,
        val is_rtl: String,
        val iso_code: String,
        val name: String
)
