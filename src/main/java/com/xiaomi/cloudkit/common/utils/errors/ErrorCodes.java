/*
 * Lists error conditions, and each one carries a fixed int code that getCode returns. The codes
 * form three groups, 3001–3005, 1001–1011 and 1101–1106, and the declaration order does not follow
 * numeric order.
 */
package com.xiaomi.cloudkit.common.utils.errors;

public enum ErrorCodes
{
  UNKNOWN_INIT_ERROR(3001),  NO_INITIALIZED_ERROR(3002),  ACCOUNT_NAME_INVALID(3003),  SERVICE_NOT_BOUND_OR_ACCOUNT_UNAVAILABLE(3004),  DELETE_SYNCED_RECORDS_ERROR(3005),  INVALID_DATABASE_PATH(1001),  NO_SUCH_TABLE(1002),  NO_SUCH_FIELD(1003),  FIELD_TYPE_MISMATCH(1004),  UNSUPPORTED_VIRTUAL_TABLE(1005),  UNSUPPORTED_WITHOUT_ROWID_TABLE(1006),  BLOB_TYPE_NOT_SUPPORTED(1007),  INVALID_FILE_SYNC_PATH(1008),  DUPLICATE_FILE_SYNC_PATH(1009),  SUB_FILE_SYNC_PATH(1010),  CONFIG_VALIDATION_FAILED(1011),  SQLITE_OP_ERROR(1101),  RECORD_SIZE_LIMIT_EXCEEDED(1102),  CTA_ERROR(1103),  SERVICE_DISCONNECTED(1104),  SERVICE_BIND_FAIL(1105),  ACCOUNT_QUIT_WHEN_SYNC(1106);
  
  /**
   * This is the value getCode returns, and it is not related to ordinal(). For example,
   * UNKNOWN_INIT_ERROR has ordinal 0 but code 3001.
   */
  private final int code;
  
  private ErrorCodes(int code)
  {
    this.code = code;
  }
  
  public final int getCode()
  {
    return this.code;
  }
}
