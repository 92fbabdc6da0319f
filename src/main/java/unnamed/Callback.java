package unnamed;

/** Called back with values of type {@code T}. */
public interface Callback<T> {
}
