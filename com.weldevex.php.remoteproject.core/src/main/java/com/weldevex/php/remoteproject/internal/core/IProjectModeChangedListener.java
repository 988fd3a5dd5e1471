/*
 * Callback that receives a property name and a string value.
 */
package com.weldevex.php.remoteproject.internal.core;

public interface IProjectModeChangedListener {
  public void propertyChanged(String propertyName, String value);
}
