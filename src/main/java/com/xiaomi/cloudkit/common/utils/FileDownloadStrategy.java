/*
 * Two file download options: automatic or manual.
 */
package com.xiaomi.cloudkit.common.utils;

public enum FileDownloadStrategy
{
  AUTO_DOWNLOAD,  MANUAL_DOWNLOAD;
  
  private FileDownloadStrategy() {}
}
