package unnamed;

/** Converts values of type {@code F} to type {@code T}. */
public interface ValueConverter<F, T> {
}
