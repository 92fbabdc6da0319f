/*
 * Verifier of ModelType numbers, shared as a single instance.
 */
package unnamed;

/** The {@link EnumValueVerifier} of {@link ModelTypeMessage.ModelType}. */
public final class ModelTypeVerifier implements EnumValueVerifier {

  /**
   * The one shared instance.
   */
  public static final EnumValueVerifier INSTANCE = new ModelTypeVerifier();
}
