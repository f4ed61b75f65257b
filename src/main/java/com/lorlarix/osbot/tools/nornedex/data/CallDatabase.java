/*
 * Room database base whose only DAO serves call records.
 */
package com.lorlarix.osbot.tools.nornedex.data;

import app.call.settings.CallRecordDao;

import androidx.room.RoomDatabase;

public abstract class CallDatabase extends RoomDatabase {
    public abstract CallRecordDao callRecordDao();
}
