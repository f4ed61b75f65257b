/*
 * Database conflict options; the order differs from ConflictStrategy, so ordinals don't match
 * across the two enums.
 */
package com.xiaomi.cloudkit.common.utils;

public enum DBConflictStrategy
{
  CLOUD_FIRST,  LOCAL_FIRST,  KEEP_BOTH;
  
  private DBConflictStrategy() {}
}
