/*
 * Freezes a ZoomInfo's three values: copyOf reads each getter once, and the private constructor
 * makes copyOf the only way to build one. Later changes to the source, such as a ZoomValues ratio
 * being set again, never reach the copy.
 */
package unnamed;

/** An unchanging copy of a {@link ZoomInfo}. */
public final class ZoomInfoSnapshot implements ZoomInfo {
  private final float zoomRatio;
  private final float maxZoomRatio;
  private final float minZoomRatio;

  private ZoomInfoSnapshot(float zoomRatio, float maxZoomRatio, float minZoomRatio) {
    this.zoomRatio = zoomRatio;
    this.maxZoomRatio = maxZoomRatio;
    this.minZoomRatio = minZoomRatio;
  }

  public static ZoomInfo copyOf(ZoomInfo zoomInfo) {
    return new ZoomInfoSnapshot(
        zoomInfo.getZoomRatio(), zoomInfo.getMaxZoomRatio(), zoomInfo.getMinZoomRatio());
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
