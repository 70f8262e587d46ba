/*
 * Opens the app's own profile.db at schema version 1, with Profile and KeyValuePair tables. The
 * DAOs are built lazily on first use, which needs App.app already set. Any version change drops
 * both tables and creates them again, so stored profiles and settings are lost rather than
 * migrated.
 */
package com.renlano.main.database

import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.renlano.main.App

/**
 * The app's own profiles and settings.
 */
object PrivateDatabase : OrmLiteSqliteOpenHelper(App.app, "profile.db", null, 1) {
    val profileDao: Dao<Profile, Int> by lazy { getDao<Dao<Profile, Int>, Profile>(Profile::class.java) }
    val kvPairDao: Dao<KeyValuePair, String?> by lazy { getDao<Dao<KeyValuePair, String?>, KeyValuePair>(KeyValuePair::class.java) }

    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTable(connectionSource, Profile::class.java)
        TableUtils.createTable(connectionSource, KeyValuePair::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // The true flag ignores errors such as a missing table, so the drop cannot stop the
        // rebuild.
        TableUtils.dropTable<Profile, Int>(connectionSource, Profile::class.java, true)
        TableUtils.dropTable<KeyValuePair, String>(connectionSource, KeyValuePair::class.java, true)
        onCreate(database, connectionSource)
    }
}
