package unnamed;

/** What is known of a camera. */
public interface CameraDetails {
  /** Degrees the sensor output must turn to be upright at the given display rotation. */
  int getSensorRotationDegrees(int relativeRotation);
}
