/*
 * Lets a throwable act as a map key without keeping it alive: it holds the throwable weakly,
 * registered with the given queue so the key can be found once collected, and compares by
 * identity.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Weak key of a {@code Throwable}, equal to another key of the same (identical) throwable. */
public final class ThrowableKey extends WeakReference<Throwable> {
  private final int hash;

  public ThrowableKey(Throwable referent, ReferenceQueue<Throwable> queue) {
    super(referent, queue);
    // The identity hash is kept here, so hashCode stays the same after the throwable is collected
    // and get() returns null.
    this.hash = System.identityHashCode(referent);
  }

  @Override
  public int hashCode() {
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    ThrowableKey other = (ThrowableKey) obj;
    // Equal only when both hold the very same throwable object; the throwable's own equals is
    // never called.
    return hash == other.hash && get() == other.get();
  }
}
