/*
 * Declares a final Callback for client events that adds no members.
 */
package unnamed;

public final class ClientEventAdapter implements Callback<ClientEvents.ClientEvent> {
}
