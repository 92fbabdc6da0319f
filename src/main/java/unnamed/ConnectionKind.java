/*
 * Every kind shares the single DefaultVerifier instance that verifier() returns.
 */
package unnamed;

/** The kind of connection of a session. */
public interface ConnectionKind extends NumberedEnum {
  static EnumValueVerifier verifier() {
    return DefaultVerifier.INSTANCE;
  }
}
