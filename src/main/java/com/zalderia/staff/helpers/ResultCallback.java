/*
 * Callback that receives a result code and an error message string.
 */
package com.zalderia.staff.helpers;

public interface ResultCallback
{
  void onResult(int code, String errorString);
}
