/*
 * Null-safe emptiness check for strings: null and the empty string both count as empty.
 */
package com.zalderia.staff.helpers;

public class StringUtils
{
  public static boolean isNullOrEmpty(String str)
  {
    return str == null || str.isEmpty();
  }
}
