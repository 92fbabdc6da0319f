package unnamed;

/** {@link MessageView} under the name the session messages use. */
public interface MessageAccessor extends MessageView {
}
