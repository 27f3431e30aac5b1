/*
 * Wraps one argument in a one-element array for ObjectListFactory.listOf.
 */
package de.elvevio.android.kickitout;

import java.util.List;

public abstract class ObjectList1Factory {

  // Static Methods
  public static List listOf(Object o1) {
    return ObjectListFactory.listOf(new Object[]{o1});
  }
}
