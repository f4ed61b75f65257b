/*
 * Filters directory listings by handing each directory and name pair to LogToFile.isLogFileName
 * and returning its answer.
 */
package com.xiaomi.cloudkit.common.utils;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter
  implements FilenameFilter
{
  @Override
  public final boolean accept(File paramFile, String paramString)
  {
    return LogToFile.isLogFileName(paramFile, paramString);
  }
}
