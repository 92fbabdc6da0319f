package unnamed;

import java.util.Set;

public final class SetHashCalculator {

  public static int hashSum(Set set) {
    int sum = 0;
    // Order-independent sum of element hashes; null elements count as 0.
    for (Object item : set) {
      sum += item == null ? 0 : item.hashCode();
    }
    return sum;
  }
}
