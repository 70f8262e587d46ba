package com.renlano.main.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One setting of a key/value store; valueType tells which typed getter may read it.
 */
@DatabaseTable(tableName = "KeyValuePair")
class KeyValuePair {
    companion object {
        const val TYPE_BOOLEAN = 1
        const val TYPE_INT = 2
        const val TYPE_STRING = 3
    }

    @DatabaseField(id = true)
    var key: String = ""

    @DatabaseField
    var valueType: Int = 0

    @DatabaseField
    var value: String = ""
}
