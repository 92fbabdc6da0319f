/*
 * Carries the settings a preview use case is built with: default session and capture settings, the
 * unpackers that apply options to them, a target rotation and a target aspect ratio. Every field
 * is public and final and is set once by the package-private constructor, so only code in this
 * package can build one and nothing changes it afterwards.
 */
package unnamed;

import android.util.Rational;

/** The options of a preview use case. */
public final class PreviewUseCaseConfig {
  public final SessionSettings defaultSessionConfig;
  public final SessionOptionUnpacker sessionOptionUnpacker;
  public final CaptureSettings defaultCaptureConfig;
  public final CaptureOptionUnpacker captureOptionUnpacker;
  public final int targetRotation;
  public final Rational targetAspectRatio;

  PreviewUseCaseConfig(SessionSettings defaultSessionConfig, SessionOptionUnpacker sessionOptionUnpacker,
      CaptureSettings defaultCaptureConfig, CaptureOptionUnpacker captureOptionUnpacker,
      int targetRotation, Rational targetAspectRatio) {
    this.defaultSessionConfig = defaultSessionConfig;
    this.sessionOptionUnpacker = sessionOptionUnpacker;
    this.defaultCaptureConfig = defaultCaptureConfig;
    this.captureOptionUnpacker = captureOptionUnpacker;
    this.targetRotation = targetRotation;
    this.targetAspectRatio = targetAspectRatio;
  }
}
