/*
 * Packs two arguments, in order, into an array and returns ObjectListFactory.listOf of it.
 */
package de.elvevio.android.kickitout;

import java.util.List;

public abstract class ObjectList2Factory {

  // Static Methods
  public static List listOf(Object o1,
                            Object o2) {
    return ObjectListFactory.listOf(new Object[]{o1,
                o2});
  }
}
