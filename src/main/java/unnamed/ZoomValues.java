/*
 * Holds a fixed zoom range and a current ratio that setZoomRatio changes only within that range.
 */
package unnamed;

/** The zoom ratio of a camera, kept within its range. */
public final class ZoomValues implements ZoomInfo {
  private final float maxZoomRatio;
  private final float minZoomRatio;
  private float zoomRatio;

  /**
   * The maximum comes first here; zoomRatio stays 0 until setZoomRatio is called.
   */
  public ZoomValues(float maxZoomRatio, float minZoomRatio) {
    this.maxZoomRatio = maxZoomRatio;
    this.minZoomRatio = minZoomRatio;
  }

  /** Throws IllegalArgumentException when the ratio is outside [min, max]. */
  public void setZoomRatio(float zoomRatio) {
    // Both ends are allowed: with range [1, 8], 8 is kept and 8.5 throws, leaving the old ratio in
    // place.
    if (zoomRatio > maxZoomRatio || zoomRatio < minZoomRatio) {
      throw new IllegalArgumentException("Requested zoomRatio " + zoomRatio
          + " is not within valid range [" + minZoomRatio + " , " + maxZoomRatio + "]");
    }
    this.zoomRatio = zoomRatio;
  }

  @Override
  public float getZoomRatio() {
    return zoomRatio;
  }

  @Override
  public float getMaxZoomRatio() {
    return maxZoomRatio;
  }

  @Override
  public float getMinZoomRatio() {
    return minZoomRatio;
  }
}
