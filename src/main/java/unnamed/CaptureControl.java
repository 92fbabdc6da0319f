/*
 * Lets callers read the sensor rectangle, set a crop region, and register listeners that see each
 * capture result until they return true.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.TotalCaptureResult;

/** Controls the capture requests of a camera. */
public interface CaptureControl {
  void addCaptureResultListener(CaptureResultListener listener);

  void setCropRegion(Rect cropRegion);

  Rect getSensorRect();

  /** Sees each capture result; returns true once it wants no more. */
  interface CaptureResultListener {
    boolean onCaptureResult(TotalCaptureResult result);
  }
}
