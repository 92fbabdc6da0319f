package unnamed;

/** Finds the values of an enum of type {@code T} by number. */
public interface EnumValueMap<T> {
}
