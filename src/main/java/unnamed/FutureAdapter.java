package unnamed;

/** Turns a callback-style operation into a {@link ResultFuture} completed through a {@link Completer}. */
public final class FutureAdapter {
  private FutureAdapter() {}

  public static <T> ResultFuture<T> getFuture(Resolver<T> resolver) {
    ResultFuture<T> future = new ResultFuture<>();
    Completer<T> completer = new Completer<>(future);
    try {
      resolver.attachCompleter(completer);
    } catch (Exception e) {
      completer.setException(e);
    }
    return future;
  }

  /** Starts the operation and hands it the completer; the returned tag names it. */
  public interface Resolver<T> {
    Object attachCompleter(Completer<T> completer) throws Exception;
  }

  /** Completes its future once, with a value or an error. */
  public static final class Completer<T> {
    private final ResultFuture<T> future;

    Completer(ResultFuture<T> future) {
      this.future = future;
    }

    public boolean set(T value) {
      return future.complete(value);
    }

    public boolean setException(Throwable t) {
      return future.completeExceptionally(t);
    }
  }
}
