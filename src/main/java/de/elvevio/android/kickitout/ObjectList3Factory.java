/*
 * Packs three arguments, in order, into a three-element array and returns what
 * ObjectListFactory.listOf builds from that array.
 */
package de.elvevio.android.kickitout;

import java.util.List;

public abstract class ObjectList3Factory {

  // Static Methods
  public static List listOf(Object o1,
                            Object o2,
                            Object o3) {
    return ObjectListFactory.listOf(new Object[]{o1,
                o2,
                o3});
  }
}
