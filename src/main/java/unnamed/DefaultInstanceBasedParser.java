/*
 * Adds nothing of its own: it passes the default instance to InstanceParser and exposes the result
 * as a Parser.
 */
package unnamed;

/** {@link LiteMessage.InstanceParser} under the name the session messages use. */
public class DefaultInstanceBasedParser<T> extends LiteMessage.InstanceParser<T> implements Parser<T> {
  public DefaultInstanceBasedParser(T defaultInstance) {
    super(defaultInstance);
  }
}
