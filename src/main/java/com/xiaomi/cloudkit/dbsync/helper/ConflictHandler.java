/*
 * Merge hook that takes a string and two ContentValues sets and returns the resulting
 * ContentValues.
 */
package com.xiaomi.cloudkit.dbsync.helper;

import android.content.ContentValues;

public abstract interface ConflictHandler
{
  public abstract ContentValues handleConflict(String paramString, ContentValues paramContentValues1, ContentValues paramContentValues2);
}
