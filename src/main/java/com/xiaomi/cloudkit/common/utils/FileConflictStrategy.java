/*
 * File conflict options, declared in the same order as DBConflictStrategy.
 */
package com.xiaomi.cloudkit.common.utils;

public enum FileConflictStrategy
{
  CLOUD_FIRST,  LOCAL_FIRST,  KEEP_BOTH;
  
  private FileConflictStrategy() {}
}
