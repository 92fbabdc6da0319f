/*
 * Read-only zoom state; ZoomValues and ZoomInfoSnapshot implement it.
 */
package unnamed;

/** A camera's zoom: the current ratio and its range. */
public interface ZoomInfo {
  float getZoomRatio();

  float getMaxZoomRatio();

  float getMinZoomRatio();
}
