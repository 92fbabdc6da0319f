/*
 * Holder class for camera control exceptions; its private constructor leaves only the nested
 * checked exception in use.
 */
package unnamed;

/** The errors of camera control operations. */
public final class CameraControlErrors {
  private CameraControlErrors() {}

  /** The operation was canceled, by a newer one or because the camera went inactive. */
  public static final class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
      super(message);
    }
  }
}
