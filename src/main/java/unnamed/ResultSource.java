package unnamed;

/** Gives values of type {@code T} to be turned into {@code R}. */
public interface ResultSource<T, R> {
}
