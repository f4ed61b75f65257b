/*
 * Forwards binder death notifications to CKManager.onBinderDied and keeps no state of its own.
 */
package com.xiaomi.cloudkit.common;

import android.os.IBinder;

public final class BinderDeathRecipient
  implements IBinder.DeathRecipient
{
  @Override
  public final void binderDied()
  {
    CKManager.onBinderDied();
  }
}
