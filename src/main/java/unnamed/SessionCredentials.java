package unnamed;

/** Credentials of a session. */
public interface SessionCredentials {
}
