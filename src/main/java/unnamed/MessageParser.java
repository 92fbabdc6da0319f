package unnamed;

/** Parses messages of type {@code T}. */
public interface MessageParser<T> {
}
