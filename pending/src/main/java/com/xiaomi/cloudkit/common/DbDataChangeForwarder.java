/*
 * Passes each incoming DatabaseDataChangeEvent, unchanged, to the static onDbDataChanged method of
 * CKManager$commonConnection$1$onServiceConnected$1, and keeps no state of its own.
 */
package com.xiaomi.cloudkit.common;

import com.xiaomi.cloudkit.dbsync.protocol.DatabaseDataChangeEvent;
import com.xiaomi.cloudkit.dbsync.protocol.DbCloudDataChangeListener;

public final class DbDataChangeForwarder
  implements DbCloudDataChangeListener
{
  @Override
  public final void onCloudDataChanged(DatabaseDataChangeEvent paramDatabaseDataChangeEvent)
  {
    CKManager$commonConnection$1$onServiceConnected$1.onDbDataChanged(paramDatabaseDataChangeEvent);
  }
}
