/*
 * Holder class whose only use is the nested ClientEvent type.
 */
package unnamed;

/** The events of a client. */
public final class ClientEvents {
  private ClientEvents() {}

  /** One event of a client. */
  public static final class ClientEvent {
  }
}
