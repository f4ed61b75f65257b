/*
 * Callback that takes a string and a boolean on each account change notification.
 */
package com.xiaomi.cloudkit.common;

public interface XMAccountChangeListener
{
  void onXMAccountChanged(String paramString, boolean paramBoolean);
}
