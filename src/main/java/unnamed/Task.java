package unnamed;

/** An asynchronous operation giving a result of type {@code TResult}. */
public interface Task<TResult> {
}
