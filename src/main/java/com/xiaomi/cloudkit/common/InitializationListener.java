/*
 * Reports the result of initialization: a failure with an int code and a message, or success.
 */
package com.xiaomi.cloudkit.common;

public interface InitializationListener
{
  void onInitFail(int errorCode, String errorMsg);
  
  void onInitSuccess();
}
