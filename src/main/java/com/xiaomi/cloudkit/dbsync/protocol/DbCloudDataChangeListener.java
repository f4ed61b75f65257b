/*
 * Callback that receives database change events; DbDataChangeForwarder implements it.
 */
package com.xiaomi.cloudkit.dbsync.protocol;

public abstract interface DbCloudDataChangeListener
{
  public abstract void onCloudDataChanged(DatabaseDataChangeEvent event);
}
