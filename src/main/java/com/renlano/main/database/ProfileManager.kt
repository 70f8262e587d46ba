package com.renlano.main.database

/**
 * Stores the profiles in PrivateDatabase.
 */
object ProfileManager {
    /**
     * Returns the stored profile, its id set by the database.
     */
    fun createProfile(profile: Profile): Profile {
        PrivateDatabase.profileDao.create(profile)
        return profile
    }

    fun getProfile(id: Int): Profile? = PrivateDatabase.profileDao.queryForId(id)

    fun getAllProfiles(): List<Profile>? = PrivateDatabase.profileDao.queryForAll()

    fun updateProfile(profile: Profile) {
        PrivateDatabase.profileDao.update(profile)
    }

    fun delProfile(id: Int) {
        PrivateDatabase.profileDao.deleteById(id)
    }
}
