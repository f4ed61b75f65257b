/*
 * Reads call records and call messages from the call database through a caller-supplied Room query
 * and turns cursor rows into entity objects. The kind value picks the result: 0 and 1 build lists
 * of call records, 2 and 3 return the first record or null, and any other kind builds a list of
 * call messages. Every branch resolves column indexes by name, maps nullable columns through
 * isNull checks and closes the cursor in a finally block. Only kind 2 releases its query inside
 * call. Kinds 0, 1, 3 and 4 release it in finalize, so for those kinds repeated calls can run the
 * same query.
 */
package app.call.settings;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CallRecordQuery
implements Callable {
    /**
     * Selects both the mapping in call and whether finalize releases the query. In call, any value
     * other than 0 to 3 maps rows to call messages.
     */
    public final int kind;
    public final CallRecordDao dao;
    /**
     * A prepared, already-bound Room query owned by this object. It is released either at the end
     * of call (kind 2) or in finalize (kinds 0, 1, 3 and 4).
     */
    public final RoomSQLiteQuery query;

    /**
     * The argument order differs from the field order: dao, query, then kind.
     */
    public CallRecordQuery(CallRecordDao dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    /**
     * Each call opens a fresh cursor on the stored query, so calling again re-reads current data
     * for kinds whose query is not released here.
     */
    @Override
    public final Object call() {
        // The default branch is written first, but Java checks the numbered cases before it, so
        // only kinds outside 0 to 3 reach it.
        switch (this.kind) {
            default: {
                // Message rows are read from the same call database as the record queries, without
                // copying the cursor and without a cancellation signal.
                final Cursor cursor = DBUtil.query(this.dao.callDatabase, this.query, false, null);
                try {
                    // Each index lookup throws IllegalArgumentException if the query did not
                    // select that column, so the query must return all eight message columns under
                    // these names.
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int callRecordIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "callRecordId");
                    final int roleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "role");
                    final int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                    final int toolNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "toolName");
                    final int toolArgsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "toolArgs");
                    final int toolResultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "toolResult");
                    final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    // Presized to the row count so the list need not grow while rows are added. An
                    // empty result yields an empty list, never null.
                    final ArrayList entities = new ArrayList(cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row in
                    // query order.
                    while (cursor.moveToNext()) {
                        // id, callRecordId, role and content are read without null checks.
                        final String id = cursor.getString(idIndex);
                        final String callRecordId = cursor.getString(callRecordIdIndex);
                        final String role = cursor.getString(roleIndex);
                        final String content = cursor.getString(contentIndex);
                        String toolName;
                        // Tool columns may be NULL, and the explicit isNull check keeps that as a
                        // null field on the entity.
                        if (cursor.isNull(toolNameIndex)) {
                            toolName = null;
                        }
                        else {
                            toolName = cursor.getString(toolNameIndex);
                        }
                        // toolArgs and toolResult follow the same NULL rule as toolName.
                        String toolArgs;
                        if (cursor.isNull(toolArgsIndex)) {
                            toolArgs = null;
                        }
                        else {
                            toolArgs = cursor.getString(toolArgsIndex);
                        }
                        String toolResult;
                        if (cursor.isNull(toolResultIndex)) {
                            toolResult = null;
                        }
                        else {
                            toolResult = cursor.getString(toolResultIndex);
                        }
                        // The timestamp is read without a null check and stored as a primitive
                        // long.
                        entities.add(new CallMessageEntity(id, callRecordId, role, content, toolName, toolArgs, toolResult, cursor.getLong(timestampIndex)));
                    }
                    return entities;
                }
                finally {
                    // The cursor is closed on every exit, including a thrown column lookup. The
                    // query itself is not released here.
                    cursor.close();
                }
            }
            // Kind 0 maps all rows to call records, the same way as kind 1.
            case 0: {
                final Cursor cursor = DBUtil.query(this.dao.callDatabase, this.query, false, null);
                try {
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    // Twelve record columns are looked up, so a query that omits any of them fails
                    // here before any row is read.
                    final int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                    final int contactNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactName");
                    final int callTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "callType");
                    final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                    final int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                    final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    final int purposeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
                    final int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                    final int detailedSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "detailedSummary");
                    final int actionItemsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionItems");
                    final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    // Presized from getCount. For a result of three calls the list holds three
                    // CallRecordEntity objects in query order.
                    final ArrayList entities = new ArrayList(cursor.getCount());
                    // Every row becomes one entity with no filtering or deduplication, so
                    // duplicate rows give duplicate entities.
                    while (cursor.moveToNext()) {
                        final String id = cursor.getString(idIndex);
                        final String phoneNumber = cursor.getString(phoneNumberIndex);
                        // contactName, endTime, duration, purpose, summary, detailedSummary and
                        // actionItems are nullable and each gets an isNull check. id, phoneNumber,
                        // callType, startTime and status are read directly.
                        String contactName;
                        if (cursor.isNull(contactNameIndex)) {
                            contactName = null;
                        }
                        else {
                            contactName = cursor.getString(contactNameIndex);
                        }
                        final String callType = cursor.getString(callTypeIndex);
                        final long startTime = cursor.getLong(startTimeIndex);
                        Long endTime;
                        // The check matters most for numeric columns. On an SQLite cursor getLong
                        // returns 0 for NULL, so without it a missing end time would become 0
                        // instead of null.
                        if (cursor.isNull(endTimeIndex)) {
                            endTime = null;
                        }
                        else {
                            // For a row with endTime 90000 the boxed Long holds 90000, and for
                            // NULL the field stays null.
                            endTime = cursor.getLong(endTimeIndex);
                        }
                        Integer duration;
                        // duration is read as an int and boxed, so a NULL stays null rather than
                        // becoming 0.
                        if (cursor.isNull(durationIndex)) {
                            duration = null;
                        }
                        else {
                            // getInt reads the stored integer, and duration is not recalculated
                            // from startTime and endTime here.
                            duration = cursor.getInt(durationIndex);
                        }
                        String purpose;
                        if (cursor.isNull(purposeIndex)) {
                            purpose = null;
                        }
                        else {
                            purpose = cursor.getString(purposeIndex);
                        }
                        String summary;
                        if (cursor.isNull(summaryIndex)) {
                            // Text columns go through the same check. getString would also give
                            // null on an SQLite cursor, but the check handles every nullable
                            // column the same way.
                            summary = null;
                        }
                        else {
                            summary = cursor.getString(summaryIndex);
                        }
                        String detailedSummary;
                        if (cursor.isNull(detailedSummaryIndex)) {
                            detailedSummary = null;
                        }
                        else {
                            detailedSummary = cursor.getString(detailedSummaryIndex);
                        }
                        String actionItems;
                        if (cursor.isNull(actionItemsIndex)) {
                            actionItems = null;
                        }
                        else {
                            actionItems = cursor.getString(actionItemsIndex);
                        }
                        // The constructor arguments follow the column order used above, with
                        // status last.
                        entities.add(new CallRecordEntity(id, phoneNumber, contactName, callType, startTime, endTime, duration, purpose, summary, detailedSummary, actionItems, cursor.getString(statusIndex)));
                    }
                    return entities;
                }
                finally {
                    cursor.close();
                }
            }
            // Kind 3 is a single-record lookup with the same mapping as kind 2, except that its
            // query is released in finalize rather than here.
            case 3: {
                final Cursor cursor = DBUtil.query(this.dao.callDatabase, this.query, false, null);
                try {
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                    final int contactNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactName");
                    final int callTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "callType");
                    final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                    final int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                    final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    final int purposeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
                    final int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                    final int detailedSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "detailedSummary");
                    final int actionItemsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionItems");
                    final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    Object entity;
                    // moveToFirst fails on an empty result, which gives null. When several rows
                    // match, only the first is mapped.
                    if (cursor.moveToFirst()) {
                        final String id = cursor.getString(idIndex);
                        final String phoneNumber = cursor.getString(phoneNumberIndex);
                        // This field-by-field mapping repeats kind 0, so a schema change must be
                        // made in every branch of this switch.
                        String contactName;
                        if (cursor.isNull(contactNameIndex)) {
                            contactName = null;
                        }
                        else {
                            contactName = cursor.getString(contactNameIndex);
                        }
                        final String callType = cursor.getString(callTypeIndex);
                        // startTime is a primitive long with no null check, unlike endTime.
                        final long startTime = cursor.getLong(startTimeIndex);
                        Long endTime;
                        if (cursor.isNull(endTimeIndex)) {
                            endTime = null;
                        }
                        else {
                            endTime = cursor.getLong(endTimeIndex);
                        }
                        Integer duration;
                        if (cursor.isNull(durationIndex)) {
                            duration = null;
                        }
                        else {
                            duration = cursor.getInt(durationIndex);
                        }
                        String purpose;
                        if (cursor.isNull(purposeIndex)) {
                            purpose = null;
                        }
                        else {
                            purpose = cursor.getString(purposeIndex);
                        }
                        String summary;
                        if (cursor.isNull(summaryIndex)) {
                            summary = null;
                        }
                        else {
                            summary = cursor.getString(summaryIndex);
                        }
                        String detailedSummary;
                        if (cursor.isNull(detailedSummaryIndex)) {
                            detailedSummary = null;
                        }
                        else {
                            detailedSummary = cursor.getString(detailedSummaryIndex);
                        }
                        String actionItems;
                        if (cursor.isNull(actionItemsIndex)) {
                            actionItems = null;
                        }
                        else {
                            actionItems = cursor.getString(actionItemsIndex);
                        }
                        // entity is typed Object because the branch yields either a
                        // CallRecordEntity or null.
                        entity = new CallRecordEntity(id, phoneNumber, contactName, callType, startTime, endTime, duration, purpose, summary, detailedSummary, actionItems, cursor.getString(statusIndex));
                    }
                    else {
                        entity = null;
                    }
                    return entity;
                }
                finally {
                    // Only the cursor is closed, and the query is kept until finalize.
                    cursor.close();
                }
            }
            // Kind 2 uses the same single-record mapping as kind 3.
            case 2: {
                final Cursor cursor = DBUtil.query(this.dao.callDatabase, this.query, false, null);
                try {
                    // The index lookups happen before moveToFirst, so a missing column throws even
                    // when no row matches.
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                    final int contactNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactName");
                    final int callTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "callType");
                    final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                    final int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                    final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    final int purposeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
                    final int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                    final int detailedSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "detailedSummary");
                    final int actionItemsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionItems");
                    final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    Object entity;
                    // An empty result gives null; otherwise only the first row is read.
                    if (cursor.moveToFirst()) {
                        final String id = cursor.getString(idIndex);
                        final String phoneNumber = cursor.getString(phoneNumberIndex);
                        String contactName;
                        if (cursor.isNull(contactNameIndex)) {
                            contactName = null;
                        }
                        else {
                            contactName = cursor.getString(contactNameIndex);
                        }
                        final String callType = cursor.getString(callTypeIndex);
                        final long startTime = cursor.getLong(startTimeIndex);
                        Long endTime;
                        if (cursor.isNull(endTimeIndex)) {
                            endTime = null;
                        }
                        else {
                            endTime = cursor.getLong(endTimeIndex);
                        }
                        Integer duration;
                        if (cursor.isNull(durationIndex)) {
                            duration = null;
                        }
                        else {
                            duration = cursor.getInt(durationIndex);
                        }
                        String purpose;
                        if (cursor.isNull(purposeIndex)) {
                            purpose = null;
                        }
                        else {
                            purpose = cursor.getString(purposeIndex);
                        }
                        String summary;
                        if (cursor.isNull(summaryIndex)) {
                            summary = null;
                        }
                        else {
                            summary = cursor.getString(summaryIndex);
                        }
                        String detailedSummary;
                        if (cursor.isNull(detailedSummaryIndex)) {
                            detailedSummary = null;
                        }
                        else {
                            detailedSummary = cursor.getString(detailedSummaryIndex);
                        }
                        String actionItems;
                        if (cursor.isNull(actionItemsIndex)) {
                            actionItems = null;
                        }
                        else {
                            actionItems = cursor.getString(actionItemsIndex);
                        }
                        // Builds the single entity from the same twelve values used by the list
                        // branches.
                        entity = new CallRecordEntity(id, phoneNumber, contactName, callType, startTime, endTime, duration, purpose, summary, detailedSummary, actionItems, cursor.getString(statusIndex));
                    }
                    else {
                        entity = null;
                    }
                    return entity;
                }
                finally {
                    // The cursor is closed before the query is released. Releasing here returns
                    // the query to Room's shared pool, so no later call on this instance may use
                    // it.
                    cursor.close();
                    this.query.release();
                }
            }
            // Kind 1 maps all rows to call records, the same way as kind 0.
            case 1: {
                final Cursor cursor = DBUtil.query(this.dao.callDatabase, this.query, false, null);
                try {
                    // The twelve lookups match kind 0, since both map the same entity.
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                    final int contactNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactName");
                    final int callTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "callType");
                    final int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                    final int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                    final int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    final int purposeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "purpose");
                    final int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                    final int detailedSummaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "detailedSummary");
                    final int actionItemsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "actionItems");
                    final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    final ArrayList entities = new ArrayList(cursor.getCount());
                    // The loop and mapping match kind 0 exactly. The two kinds differ only in the
                    // query the caller supplies.
                    while (cursor.moveToNext()) {
                        final String id = cursor.getString(idIndex);
                        final String phoneNumber = cursor.getString(phoneNumberIndex);
                        String contactName;
                        if (cursor.isNull(contactNameIndex)) {
                            contactName = null;
                        }
                        else {
                            contactName = cursor.getString(contactNameIndex);
                        }
                        final String callType = cursor.getString(callTypeIndex);
                        final long startTime = cursor.getLong(startTimeIndex);
                        Long endTime;
                        if (cursor.isNull(endTimeIndex)) {
                            endTime = null;
                        }
                        else {
                            endTime = cursor.getLong(endTimeIndex);
                        }
                        Integer duration;
                        if (cursor.isNull(durationIndex)) {
                            duration = null;
                        }
                        else {
                            duration = cursor.getInt(durationIndex);
                        }
                        String purpose;
                        if (cursor.isNull(purposeIndex)) {
                            purpose = null;
                        }
                        else {
                            purpose = cursor.getString(purposeIndex);
                        }
                        String summary;
                        if (cursor.isNull(summaryIndex)) {
                            summary = null;
                        }
                        else {
                            summary = cursor.getString(summaryIndex);
                        }
                        String detailedSummary;
                        if (cursor.isNull(detailedSummaryIndex)) {
                            detailedSummary = null;
                        }
                        else {
                            detailedSummary = cursor.getString(detailedSummaryIndex);
                        }
                        String actionItems;
                        if (cursor.isNull(actionItemsIndex)) {
                            actionItems = null;
                        }
                        else {
                            actionItems = cursor.getString(actionItemsIndex);
                        }
                        // One entity per row, added in cursor order, so the list keeps whatever
                        // ordering the query applies.
                        entities.add(new CallRecordEntity(id, phoneNumber, contactName, callType, startTime, endTime, duration, purpose, summary, detailedSummary, actionItems, cursor.getString(statusIndex)));
                    }
                    // If an exception is thrown partway through, the rows already read are
                    // dropped, because nothing is returned and the cursor is closed.
                    return entities;
                }
                finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Releases the query for kinds 0, 1, 3 and 4 when the garbage collector finalizes this object.
     * Kind 2 releases it in call, and every other kind only calls the superclass finalize.
     */
    @Override
    public void finalize() throws Throwable {
        switch (this.kind) {
            default: {
                super.finalize();
                return;
            }
            case 0: {
                // Kinds 0, 1 and 3 never release in call, so this is the only place their query is
                // released.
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
