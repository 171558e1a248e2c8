/*
 * Plain FileProvider subclass that adds nothing; all content-URI handling is inherited.
 */
package com.zalderia.staff.helpers;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
