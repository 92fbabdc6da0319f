package unnamed;

/** Ready-made {@link ResultFuture}s. */
public final class ResultFutures {
  private ResultFutures() {}

  public static <V> ResultFuture<V> immediateFailed(Throwable cause) {
    ResultFuture<V> future = new ResultFuture<>();
    future.completeExceptionally(cause);
    return future;
  }
}
