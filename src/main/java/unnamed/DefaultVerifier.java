/*
 * Exposes one shared instance of this verifier as INSTANCE.
 */
package unnamed;

public final class DefaultVerifier implements EnumValueVerifier {

  public static final EnumValueVerifier INSTANCE = new DefaultVerifier();
}
