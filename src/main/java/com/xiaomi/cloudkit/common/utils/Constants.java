/*
 * Holds shared constant values; the private constructor leaves INSTANCE as the only object of the
 * class.
 */
package com.xiaomi.cloudkit.common.utils;

public final class Constants
{
  public static final Constants INSTANCE = new Constants();
  public static final String SPLIT = "#CK#";
  /**
   * The batch limit is 10000 above MAX_CHANGE_RECORD_SIZE (110000 against 100000), so the two
   * limits are not interchangeable.
   */
  public static final int MAX_BATCH_SIZE = 110000;
  public static final int MAX_CHANGE_RECORD_SIZE = 100000;
  public static final int MAX_CHANGE_RECORD_LIMIT = 200;
  public static final int MAX_SINGLE_ENTITY_SIZE = 10240;
  public static final String CLOUD_SERVICE_PACKAGE_NAME = "com.miui.cloudservice";
  public static final String DEFAULT_SCOPE = "default_scope";
  
  private Constants() {}
}
