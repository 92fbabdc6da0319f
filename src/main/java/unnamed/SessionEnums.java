/*
 * Groups the two numbered session enum types; each offers a static verifier returning
 * DefaultVerifier.INSTANCE, and the private constructor keeps the holder from being created.
 */
package unnamed;

/** The enums of the session messages. */
public final class SessionEnums {
  private SessionEnums() {}

  public interface SessionType extends NumberedEnum {
    static EnumValueVerifier verifier() {
      return DefaultVerifier.INSTANCE;
    }
  }

  public interface SessionKind extends NumberedEnum {
    static EnumValueVerifier verifier() {
      return DefaultVerifier.INSTANCE;
    }
  }
}
