package app.dao

import androidx.room.RoomDatabase

/**
 * The timers table's DAO on the app database.
 */
class TimerQueries(@JvmField val database: RoomDatabase)
