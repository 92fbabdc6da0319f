/*
 * Holds ints in an array that grows on demand; only mutable copies accept addInt.
 */
package unnamed;

import java.util.Arrays;

/** A list of ints; the shared empty list is not modifiable, its mutable copies are. */
public final class IntList {
  /**
   * Shared by every caller, so it must never grow, and addInt on it throws.
   */
  static final IntList EMPTY = new IntList(new int[0], 0, false);

  private int[] values;
  private int size;
  private final boolean modifiable;

  private IntList(int[] values, int size, boolean modifiable) {
    this.values = values;
    this.size = size;
    this.modifiable = modifiable;
  }

  public boolean isModifiable() {
    return modifiable;
  }

  public void addInt(int value) {
    if (!modifiable) {
      throw new UnsupportedOperationException();
    }
    if (size == values.length) {
      // Grows by half plus one and to at least 10 slots: 0 becomes 10, 10 becomes 16, and 16
      // becomes 25.
      values = Arrays.copyOf(values, Math.max(10, size * 3 / 2 + 1));
    }
    values[size++] = value;
  }

  IntList mutableCopy() {
    // Gives even an empty list room for 10 ints, so the first adds don't reallocate.
    return new IntList(Arrays.copyOf(values, Math.max(10, size)), size, true);
  }
}
