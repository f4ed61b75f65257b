/*
 * Room database base declaring accessors for the conversation, message and timer DAOs. It also
 * declares four migrations that, applied in order, take the schema from version 1 to version 5.
 */
package com.lorlarix.osbot.data.local;

import app.dao.AppDataAccess;
import app.dao.ConversationQueries;
import app.dao.TimerQueries;

import app.migrations.DatabaseMigration;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ConversationQueries conversationDao();

    public abstract AppDataAccess messageDao();

    public abstract TimerQueries timerDao();

    /**
     * Each migration moves one version forward. Skipping one leaves a gap in the 1→5 chain.
     */
    public static final DatabaseMigration MIGRATION_1_2 = new DatabaseMigration(1, 2, 0);
    public static final DatabaseMigration MIGRATION_2_3 = new DatabaseMigration(2, 3, 1);
    public static final DatabaseMigration MIGRATION_3_4 = new DatabaseMigration(3, 4, 2);
    public static final DatabaseMigration MIGRATION_4_5 = new DatabaseMigration(4, 5, 3);
}
