/*
 * Holds two constant Rational values, each the inverse of the other; the private constructor keeps
 * the class from being instantiated.
 */
package unnamed;

import android.util.Rational;

/** The preview's aspect ratios: 4:3, and 3:4 when the sensor is turned against the display. */
public final class AspectRatios {
  public static final Rational DEFAULT_RATIO = new Rational(4, 3);
  public static final Rational ROTATED_RATIO = new Rational(3, 4);

  private AspectRatios() {}
}
