package unnamed;

/** Metadata of a session message. */
public interface Metadata {
}
