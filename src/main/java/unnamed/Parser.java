package unnamed;

/** {@link MessageParser} under the name the session messages use. */
public interface Parser<T> extends MessageParser<T> {
}
