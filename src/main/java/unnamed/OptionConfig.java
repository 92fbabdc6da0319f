/*
 * Holds the Priority enum and is never instantiated.
 */
package unnamed;

/** Configuration options. */
public final class OptionConfig {
  /**
   * Private, so no instance is ever created.
   */
  private OptionConfig() {}

  /** How an option's value stands against another value of the same option. */
  public enum Priority {
    ALWAYS_OVERRIDE,
    REQUIRED
  }
}
