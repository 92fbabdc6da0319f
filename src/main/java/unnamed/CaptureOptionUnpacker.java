/*
 * A stateless singleton: INSTANCE is the only object, because the constructor is private.
 */
package unnamed;

/** Unpacks a use case's capture options into its capture settings. */
public final class CaptureOptionUnpacker {
  public static final CaptureOptionUnpacker INSTANCE = new CaptureOptionUnpacker();

  private CaptureOptionUnpacker() {}
}
