/*
 * Lets enum values report the number they are written with.
 */
package unnamed;

/** An enum value carrying its wire number. */
public interface NumberedEnum {
  /**
   * The number written on the wire for this value.
   */
  int getNumber();
}
