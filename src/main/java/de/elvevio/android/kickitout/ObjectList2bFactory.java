/*
 * Same as the two-argument factory: both arguments go, in order, to ObjectListFactory.listOf.
 */
package de.elvevio.android.kickitout;

import java.util.List;

public abstract class ObjectList2bFactory {

  // Static Methods
  public static List listOf(Object o1,
                            Object o2) {
    return ObjectListFactory.listOf(new Object[]{o1,
                o2});
  }
}
