/*
 * Exposes MethodSwitchMap's method codes under a second name.
 */
package unnamed;

/** {@link MethodSwitchMap} under the name the session messages use. */
public final class GeneratedArgs extends MethodSwitchMap {
  /**
   * The same array object as ordinals, so both names always read identical entries.
   */
  public static final int[] methodMap = ordinals;
}
