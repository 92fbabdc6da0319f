/*
 * Builds futures that are already finished when returned. immediateFailed sets the exception
 * before handing the future out, so get() throws an ExecutionException wrapping the cause and
 * listeners added later run right away.
 */
package unnamed;

import androidx.concurrent.futures.ResolvableFuture;
import com.google.common.util.concurrent.ListenableFuture;

/** Ready-made {@link ListenableFuture}s. */
public final class ResultFutures {
  private ResultFutures() {}

  public static <V> ListenableFuture<V> immediateFailed(Throwable cause) {
    ResolvableFuture<V> future = ResolvableFuture.create();
    future.setException(cause);
    return future;
  }
}
