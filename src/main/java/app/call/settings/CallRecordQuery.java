package app.call.settings;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads call rows into entities, and kind picks the mapping. Kinds 0 and 1 map every row to a list
 * of CallRecordEntity. Kinds 2 and 3 map only the first row and return null when there is none.
 * Any other value maps every row to a list of CallMessageEntity.
 */
public final class CallRecordQuery
implements Callable {
    public final int kind;
    public final CallRecordDao database;
    public final RoomSQLiteQuery query;

    public CallRecordQuery(CallRecordDao callRecordDao, RoomSQLiteQuery queryStatement, int n) {
        this.kind = n;
        this.database = callRecordDao;
        this.query = queryStatement;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            default: {
                final CallRecordDao instance = this.database;
                final RoomDatabase db = instance.callDatabase;
                final RoomSQLiteQuery query = this.query;
                final Cursor queryCursor = DBUtil.query(db, query, false, null);
                try {
                    // Column indexes are looked up by name once, before any row is read, so the
                    // column order in the SELECT does not matter. A column missing from the result
                    // makes getColumnIndexOrThrow throw IllegalArgumentException before anything
                    // is mapped.
                    final int columnIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "id");
                    final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(queryCursor, "callRecordId");
                    final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(queryCursor, "role");
                    final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(queryCursor, "content");
                    final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(queryCursor, "toolName");
                    final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(queryCursor, "toolArgs");
                    final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(queryCursor, "toolResult");
                    final int columnIndex8 = CursorUtil.getColumnIndexOrThrow(queryCursor, "timestamp");
                    // The list is presized to the row count. An empty result gives an empty list,
                    // never null.
                    final ArrayList list = new ArrayList(queryCursor.getCount());
                    while (queryCursor.moveToNext()) {
                        // Id, callRecordId, role and content are read directly. Only the three
                        // tool columns below are checked for SQL NULL.
                        final String string = queryCursor.getString(columnIndex);
                        final String string2 = queryCursor.getString(columnIndex2);
                        final String string3 = queryCursor.getString(columnIndex3);
                        final String string4 = queryCursor.getString(columnIndex4);
                        String string5;
                        // A NULL tool column becomes a null field rather than whatever getString
                        // would return for it.
                        if (queryCursor.isNull(columnIndex5)) {
                            string5 = null;
                        }
                        else {
                            string5 = queryCursor.getString(columnIndex5);
                        }
                        String string6;
                        if (queryCursor.isNull(columnIndex6)) {
                            string6 = null;
                        }
                        else {
                            string6 = queryCursor.getString(columnIndex6);
                        }
                        String string7;
                        if (queryCursor.isNull(columnIndex7)) {
                            string7 = null;
                        }
                        else {
                            string7 = queryCursor.getString(columnIndex7);
                        }
                        // Timestamp is read as a primitive long with no NULL check.
                        list.add(new CallMessageEntity(string, string2, string3, string4, string5, string6, string7, queryCursor.getLong(columnIndex8)));
                    }
                    return list;
                }
                finally {
                    queryCursor.close();
                }
            }
            case 0: {
                final CallRecordDao instance2 = this.database;
                final RoomDatabase db2 = instance2.callDatabase;
                final RoomSQLiteQuery query2 = this.query;
                final Cursor queryCursor2 = DBUtil.query(db2, query2, false, null);
                try {
                    // Kinds 0 and 1 use the same twelve columns and the same mapping. They differ
                    // only in which query they are given.
                    final int columnIndex13 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "id");
                    final int columnIndex14 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "phoneNumber");
                    final int columnIndex15 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "contactName");
                    final int columnIndex16 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "callType");
                    final int columnIndex17 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "startTime");
                    final int columnIndex18 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "endTime");
                    final int columnIndex19 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "duration");
                    final int columnIndex20 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "purpose");
                    final int columnIndex21 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "summary");
                    final int columnIndex22 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "detailedSummary");
                    final int columnIndex23 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "actionItems");
                    final int columnIndex24 = CursorUtil.getColumnIndexOrThrow(queryCursor2, "status");
                    final ArrayList list2 = new ArrayList(queryCursor2.getCount());
                    while (queryCursor2.moveToNext()) {
                        final String string9 = queryCursor2.getString(columnIndex13);
                        final String string10 = queryCursor2.getString(columnIndex14);
                        String string11;
                        // ContactName, endTime, duration, purpose, summary, detailedSummary and
                        // actionItems are nullable in the entity. Each one is checked with isNull
                        // first.
                        if (queryCursor2.isNull(columnIndex15)) {
                            string11 = null;
                        }
                        else {
                            string11 = queryCursor2.getString(columnIndex15);
                        }
                        // CallType, like id and phoneNumber, is read without a NULL check.
                        final String string12 = queryCursor2.getString(columnIndex16);
                        // StartTime is read as a primitive long. Unlike endTime, it has no null
                        // form in the entity.
                        final long long2 = queryCursor2.getLong(columnIndex17);
                        Long value3;
                        // Checking isNull keeps an unfinished call's endTime as null instead of
                        // the 0 that getLong gives for a NULL column.
                        if (queryCursor2.isNull(columnIndex18)) {
                            value3 = null;
                        }
                        else {
                            value3 = queryCursor2.getLong(columnIndex18);
                        }
                        Integer value4;
                        // Duration is checked the same way, so "no duration yet" stays distinct
                        // from a duration of 0 seconds.
                        if (queryCursor2.isNull(columnIndex19)) {
                            value4 = null;
                        }
                        else {
                            value4 = queryCursor2.getInt(columnIndex19);
                        }
                        String string13;
                        if (queryCursor2.isNull(columnIndex20)) {
                            string13 = null;
                        }
                        else {
                            string13 = queryCursor2.getString(columnIndex20);
                        }
                        String string14;
                        if (queryCursor2.isNull(columnIndex21)) {
                            string14 = null;
                        }
                        else {
                            string14 = queryCursor2.getString(columnIndex21);
                        }
                        String string15;
                        if (queryCursor2.isNull(columnIndex22)) {
                            string15 = null;
                        }
                        else {
                            string15 = queryCursor2.getString(columnIndex22);
                        }
                        String string16;
                        if (queryCursor2.isNull(columnIndex23)) {
                            string16 = null;
                        }
                        else {
                            string16 = queryCursor2.getString(columnIndex23);
                        }
                        // Argument order is the entity constructor's: id, phoneNumber,
                        // contactName, callType, startTime, endTime, duration, purpose, summary,
                        // detailedSummary, actionItems, and status last.
                        list2.add(new CallRecordEntity(string9, string10, string11, string12, long2, value3, value4, string13, string14, string15, string16, queryCursor2.getString(columnIndex24)));
                    }
                    return list2;
                }
                finally {
                    queryCursor2.close();
                }
            }
            case 3: {
                final CallRecordDao callRecordDao2 = this.database;
                final RoomDatabase roomDatabase2 = callRecordDao2.callDatabase;
                final RoomSQLiteQuery queryStatement = this.query;
                final Cursor queryCursor4 = DBUtil.query(roomDatabase2, queryStatement, false, null);
                try {
                    final int columnIndex37 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "id");
                    final int columnIndex38 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "phoneNumber");
                    final int columnIndex39 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "contactName");
                    final int columnIndex40 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "callType");
                    final int columnIndex41 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "startTime");
                    final int columnIndex42 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "endTime");
                    final int columnIndex43 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "duration");
                    final int columnIndex44 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "purpose");
                    final int columnIndex45 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "summary");
                    final int columnIndex46 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "detailedSummary");
                    final int columnIndex47 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "actionItems");
                    final int columnIndex48 = CursorUtil.getColumnIndexOrThrow(queryCursor4, "status");
                    Object o2;
                    // Only the first row is mapped and any further rows are ignored. With no row
                    // the result is null, not an empty entity.
                    if (queryCursor4.moveToFirst()) {
                        final String string25 = queryCursor4.getString(columnIndex37);
                        final String string26 = queryCursor4.getString(columnIndex38);
                        String string27;
                        if (queryCursor4.isNull(columnIndex39)) {
                            string27 = null;
                        }
                        else {
                            string27 = queryCursor4.getString(columnIndex39);
                        }
                        final String string28 = queryCursor4.getString(columnIndex40);
                        final long long4 = queryCursor4.getLong(columnIndex41);
                        Long value7;
                        if (queryCursor4.isNull(columnIndex42)) {
                            value7 = null;
                        }
                        else {
                            value7 = queryCursor4.getLong(columnIndex42);
                        }
                        Integer value8;
                        if (queryCursor4.isNull(columnIndex43)) {
                            value8 = null;
                        }
                        else {
                            value8 = queryCursor4.getInt(columnIndex43);
                        }
                        String string29;
                        if (queryCursor4.isNull(columnIndex44)) {
                            string29 = null;
                        }
                        else {
                            string29 = queryCursor4.getString(columnIndex44);
                        }
                        String string30;
                        if (queryCursor4.isNull(columnIndex45)) {
                            string30 = null;
                        }
                        else {
                            string30 = queryCursor4.getString(columnIndex45);
                        }
                        String string31;
                        if (queryCursor4.isNull(columnIndex46)) {
                            string31 = null;
                        }
                        else {
                            string31 = queryCursor4.getString(columnIndex46);
                        }
                        String string32;
                        if (queryCursor4.isNull(columnIndex47)) {
                            string32 = null;
                        }
                        else {
                            string32 = queryCursor4.getString(columnIndex47);
                        }
                        // Same argument order as the list mapping above.
                        o2 = new CallRecordEntity(string25, string26, string27, string28, long4, value7, value8, string29, string30, string31, string32, queryCursor4.getString(columnIndex48));
                    }
                    else {
                        o2 = null;
                    }
                    return o2;
                }
                finally {
                    queryCursor4.close();
                }
            }
            case 2: {
                final CallRecordDao callRecordDao3 = this.database;
                final RoomDatabase roomDatabase3 = callRecordDao3.callDatabase;
                final RoomSQLiteQuery query4 = this.query;
                final Cursor queryCursor5 = DBUtil.query(roomDatabase3, query4, false, null);
                try {
                    final int columnIndex49 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "id");
                    final int columnIndex50 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "phoneNumber");
                    final int columnIndex51 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "contactName");
                    final int columnIndex52 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "callType");
                    final int columnIndex53 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "startTime");
                    final int columnIndex54 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "endTime");
                    final int columnIndex55 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "duration");
                    final int columnIndex56 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "purpose");
                    final int columnIndex57 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "summary");
                    final int columnIndex58 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "detailedSummary");
                    final int columnIndex59 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "actionItems");
                    final int columnIndex60 = CursorUtil.getColumnIndexOrThrow(queryCursor5, "status");
                    Object o3;
                    // Same single-row lookup as kind 3: the first row or null.
                    if (queryCursor5.moveToFirst()) {
                        final String string33 = queryCursor5.getString(columnIndex49);
                        final String string34 = queryCursor5.getString(columnIndex50);
                        String string35;
                        if (queryCursor5.isNull(columnIndex51)) {
                            string35 = null;
                        }
                        else {
                            string35 = queryCursor5.getString(columnIndex51);
                        }
                        final String string36 = queryCursor5.getString(columnIndex52);
                        final long long5 = queryCursor5.getLong(columnIndex53);
                        Long value9;
                        if (queryCursor5.isNull(columnIndex54)) {
                            value9 = null;
                        }
                        else {
                            value9 = queryCursor5.getLong(columnIndex54);
                        }
                        Integer value10;
                        if (queryCursor5.isNull(columnIndex55)) {
                            value10 = null;
                        }
                        else {
                            value10 = queryCursor5.getInt(columnIndex55);
                        }
                        String string37;
                        if (queryCursor5.isNull(columnIndex56)) {
                            string37 = null;
                        }
                        else {
                            string37 = queryCursor5.getString(columnIndex56);
                        }
                        String string38;
                        if (queryCursor5.isNull(columnIndex57)) {
                            string38 = null;
                        }
                        else {
                            string38 = queryCursor5.getString(columnIndex57);
                        }
                        String string39;
                        if (queryCursor5.isNull(columnIndex58)) {
                            string39 = null;
                        }
                        else {
                            string39 = queryCursor5.getString(columnIndex58);
                        }
                        String string40;
                        if (queryCursor5.isNull(columnIndex59)) {
                            string40 = null;
                        }
                        else {
                            string40 = queryCursor5.getString(columnIndex59);
                        }
                        o3 = new CallRecordEntity(string33, string34, string35, string36, long5, value9, value10, string37, string38, string39, string40, queryCursor5.getString(columnIndex60));
                    }
                    else {
                        o3 = null;
                    }
                    return o3;
                }
                finally {
                    queryCursor5.close();
                    // Releasing the query in the same finally returns it to Room's query pool once
                    // the cursor is closed, even if mapping throws.
                    query4.release();
                }
            }
            case 1: {
                final CallRecordDao callRecordDao4 = this.database;
                final RoomDatabase roomDatabase4 = callRecordDao4.callDatabase;
                final RoomSQLiteQuery query5 = this.query;
                final Cursor queryCursor6 = DBUtil.query(roomDatabase4, query5, false, null);
                try {
                    final int columnIndex61 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "id");
                    final int columnIndex62 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "phoneNumber");
                    final int columnIndex63 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "contactName");
                    final int columnIndex64 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "callType");
                    final int columnIndex65 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "startTime");
                    final int columnIndex66 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "endTime");
                    final int columnIndex67 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "duration");
                    final int columnIndex68 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "purpose");
                    final int columnIndex69 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "summary");
                    final int columnIndex70 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "detailedSummary");
                    final int columnIndex71 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "actionItems");
                    final int columnIndex72 = CursorUtil.getColumnIndexOrThrow(queryCursor6, "status");
                    // Same full-list mapping as kind 0, and an empty result gives an empty list.
                    final ArrayList list3 = new ArrayList(queryCursor6.getCount());
                    while (queryCursor6.moveToNext()) {
                        final String string41 = queryCursor6.getString(columnIndex61);
                        final String string42 = queryCursor6.getString(columnIndex62);
                        String string43;
                        if (queryCursor6.isNull(columnIndex63)) {
                            string43 = null;
                        }
                        else {
                            string43 = queryCursor6.getString(columnIndex63);
                        }
                        final String string44 = queryCursor6.getString(columnIndex64);
                        final long long6 = queryCursor6.getLong(columnIndex65);
                        Long value11;
                        if (queryCursor6.isNull(columnIndex66)) {
                            value11 = null;
                        }
                        else {
                            value11 = queryCursor6.getLong(columnIndex66);
                        }
                        Integer value12;
                        if (queryCursor6.isNull(columnIndex67)) {
                            value12 = null;
                        }
                        else {
                            value12 = queryCursor6.getInt(columnIndex67);
                        }
                        String string45;
                        if (queryCursor6.isNull(columnIndex68)) {
                            string45 = null;
                        }
                        else {
                            string45 = queryCursor6.getString(columnIndex68);
                        }
                        String string46;
                        if (queryCursor6.isNull(columnIndex69)) {
                            string46 = null;
                        }
                        else {
                            string46 = queryCursor6.getString(columnIndex69);
                        }
                        String string47;
                        if (queryCursor6.isNull(columnIndex70)) {
                            string47 = null;
                        }
                        else {
                            string47 = queryCursor6.getString(columnIndex70);
                        }
                        String string48;
                        if (queryCursor6.isNull(columnIndex71)) {
                            string48 = null;
                        }
                        else {
                            string48 = queryCursor6.getString(columnIndex71);
                        }
                        // Status is read last and without a NULL check.
                        list3.add(new CallRecordEntity(string41, string42, string43, string44, long6, value11, value12, string45, string46, string47, string48, queryCursor6.getString(columnIndex72)));
                    }
                    return list3;
                }
                finally {
                    queryCursor6.close();
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        switch (this.kind) {
            default: {
                super.finalize();
                return;
            }
            case 0: {
                this.query.release();
                return;
            }
            case 1: {
                this.query.release();
                return;
            }
            case 3: {
                this.query.release();
                return;
            }
            case 4: {
                this.query.release();
                return;
            }
        }
    }
}
