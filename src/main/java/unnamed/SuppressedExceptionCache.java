package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the suppressed exceptions of each {@code Throwable}; entries whose key reference has been
 * enqueued are dropped.
 */
public final class SuppressedExceptionCache {

  /** Thread-safe mapping from a Throwable key to its suppressed exceptions. */
  public final ConcurrentHashMap<ThrowableKey, List<Throwable>> cache =
      new ConcurrentHashMap<ThrowableKey, List<Throwable>>(16, 0.75f, 10);

  /** Queue handed to the stored keys; polled references are removed from the cache. */
  public final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<Throwable>();

  /**
   * Returns a list of all suppressed exceptions for the given {@code Throwable}.
   */
  public final List<Throwable> getSuppressedExceptions(Throwable t, boolean flag) {
    Reference<? extends Throwable> reference = referenceQueue.poll();
    while (reference != null) {
      cache.remove(reference);
      reference = referenceQueue.poll();
    }
    ThrowableKey key = new ThrowableKey(t, null);
    List<Throwable> suppressed = cache.get(key);
    if (suppressed != null) {
      return suppressed;
    }
    suppressed = new Vector<Throwable>(2);
    key = new ThrowableKey(t, referenceQueue);
    List<Throwable> alreadySet = cache.putIfAbsent(key, suppressed);
    if (alreadySet == null) {
      return suppressed;
    }
    // If the value was already set then return it rather than returning the new vector.
    return alreadySet;
  }
}
