/*
 * Strategy kinds, with NetworkStrategy as the only constant.
 */
package com.xiaomi.cloudkit.common.utils;

public enum StrategyType
{
  NetworkStrategy;
  
  private StrategyType() {}
}
