/*
 * Holds a KeyValuePair table in config.db. Unlike PrivateDatabase, it is opened through
 * App.app.deviceContext rather than the app itself. The DAO is built lazily on first use.
 */
package com.renlano.main.database

import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.renlano.main.App

/**
 * Settings shared with the VPN side, kept in device-protected storage.
 */
object PublicDatabase : OrmLiteSqliteOpenHelper(App.app.deviceContext, "config.db", null, 1) {
    val kvPairDao: Dao<KeyValuePair, String?> by lazy { getDao<Dao<KeyValuePair, String?>, KeyValuePair>(KeyValuePair::class.java) }

    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTable(connectionSource, KeyValuePair::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // Dropped with errors ignored and then recreated, so every stored value is lost on a
        // version change.
        TableUtils.dropTable<KeyValuePair, String>(connectionSource, KeyValuePair::class.java, true)
        onCreate(database, connectionSource)
    }
}
