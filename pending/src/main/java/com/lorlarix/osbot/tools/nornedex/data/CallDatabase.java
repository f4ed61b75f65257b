package com.lorlarix.osbot.tools.nornedex.data;

import app.call.settings.TintResourceHelper;

import app.room.RoomConfiguration;

/**
 * Database for call data; CallDatabase_Impl builds its only DAO lazily.
 */
public abstract class CallDatabase extends RoomConfiguration {
    public abstract TintResourceHelper callRecordDao();
}
