/*
 * Single-method callback that receives one Event object per call.
 */
package com.xiaomi.cloudkit.common;

public interface EventListener
{
  void onEvent(Event event);
}
