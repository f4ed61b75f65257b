/*
 * Three conflict options: local first, cloud first, or keep both.
 */
package com.xiaomi.cloudkit.common.utils;

public enum ConflictStrategy
{
  LOCAL_FIRST,  CLOUD_FIRST,  KEEP_BOTH;
  
  private ConflictStrategy() {}
}
