/*
 * Base of the session messages and their builders; it adds nothing to LiteMessage and its builder.
 */
package unnamed;

/**
 * {@link LiteMessage} under the name the session messages use.
 */
public abstract class MessageBase<M extends MessageBase<M, B>, B extends MessageBase.Builder<M, B>>
    extends LiteMessage<M, B> {

  /** {@link LiteMessage.BaseBuilder} under the name the session messages use. */
  public abstract static class Builder<M extends MessageBase<M, B>, B extends Builder<M, B>>
      extends LiteMessage.BaseBuilder<M, B> {
    /**
     * Passes the default instance on, so the builder starts on a mutable instance made from it.
     */
    protected Builder(M defaultInstance) {
      super(defaultInstance);
    }
  }
}
