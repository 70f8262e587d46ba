/*
 * Defines shared string constants for intent actions and the profile-id extra key.
 */
package com.renlano.main.utils

object Action {
    const val SERVICE = "com.renlano.main.SERVICE"
    const val CLOSE = "com.renlano.main.CLOSE"
    const val RELOAD = "com.renlano.main.RELOAD"

    const val EXTRA_PROFILE_ID = "com.renlano.main.EXTRA_PROFILE_ID"
}
