package com.renlano.main.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A server the VPN connects to, with the apps it routes or bypasses.
 */
@DatabaseTable(tableName = "Profile")
class Profile {
    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField
    var host: String = ""

    @DatabaseField
    var remotePort: Int = 0

    @DatabaseField
    var password: String = ""

    @DatabaseField
    var country: String = ""

    @DatabaseField
    var flag: String = ""

    @DatabaseField
    var proxyApps: Boolean = false

    @DatabaseField
    var bypass: Boolean = false

    @DatabaseField
    var individual: String = ""
}
