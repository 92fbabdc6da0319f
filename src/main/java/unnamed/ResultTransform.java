package unnamed;

/** Turns values of type {@code T} into {@code R}. */
public interface ResultTransform<T, R> {
}
