package de.elvevio.android.kickitout;

import java.util.Arrays;
import java.util.List;

/**
 * Makes a fixed-size list of the given values.
 */
public abstract class ObjectListFactory {

  // Static Methods
  public static List listOf(Object[] objects) {
    // The list writes through to the array and cannot grow or shrink.
    return Arrays.asList(objects);
  }
}
