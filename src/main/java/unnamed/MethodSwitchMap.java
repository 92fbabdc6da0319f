/*
 * Lists the method codes of dynamicMethod in code order.
 */
package unnamed;

/** Maps the method codes of {@link LiteMessage#dynamicMethod} (1-based) to their cases. */
public class MethodSwitchMap {
  /**
   * Entry i holds code i + 1, e.g. index 2 holds BUILD_MESSAGE_INFO, which is 3.
   */
  public static final int[] ordinals = {
    LiteMessage.NEW_MUTABLE_INSTANCE,
    LiteMessage.NEW_BUILDER,
    LiteMessage.BUILD_MESSAGE_INFO,
    LiteMessage.GET_DEFAULT_INSTANCE,
    LiteMessage.GET_PARSER,
    LiteMessage.GET_MEMOIZED_IS_INITIALIZED,
    LiteMessage.SET_MEMOIZED_IS_INITIALIZED
  };
}
