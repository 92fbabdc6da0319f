/*
 * One shared instance lives in INSTANCE; the private constructor stops any other from being made.
 */
package unnamed;

/** Unpacks a use case's session options into its session settings. */
public final class SessionOptionUnpacker {
  public static final SessionOptionUnpacker INSTANCE = new SessionOptionUnpacker();

  private SessionOptionUnpacker() {}
}
