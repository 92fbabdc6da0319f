/*
 * Builds preview use case configurations. Builder holds six settings with defaults for rotation
 * and aspect ratio, fromConfig loads them from an existing config, and getUseCaseConfig turns them
 * into a new PreviewUseCaseConfig. Defaults hands out a config made by a fresh Builder.
 */
package unnamed;

import android.util.Rational;
import android.view.Surface;

/** The preview use case: its default configuration and the builder of its configurations. */
public final class PreviewUseCase {
  /**
   * One shared Defaults, which holds no state.
   */
  public static final Defaults DEFAULTS = new Defaults();

  private PreviewUseCase() {}

  /** Gives the default preview configuration: no rotation, 4:3. */
  public static final class Defaults {
    public PreviewUseCaseConfig getConfig(CameraDetails cameraInfo) {
      // Built from a fresh Builder with nothing set: session and capture settings and unpackers
      // are null, rotation is ROTATION_0, and the ratio is DEFAULT_RATIO.
      return new Builder().getUseCaseConfig();
    }
  }

  public static final class Builder {
    /**
     * Settings never set stay null in the config.
     */
    private SessionSettings defaultSessionConfig;
    private SessionOptionUnpacker sessionOptionUnpacker;
    private CaptureSettings defaultCaptureConfig;
    private CaptureOptionUnpacker captureOptionUnpacker;
    /**
     * A Surface rotation constant, where ROTATION_0 is the display's natural orientation.
     */
    private int targetRotation = Surface.ROTATION_0;
    private Rational targetAspectRatio = AspectRatios.DEFAULT_RATIO;

    /**
     * Copies all six fields, so getUseCaseConfig on the result gives a config with the same
     * settings; a null config throws NullPointerException.
     */
    public static Builder fromConfig(PreviewUseCaseConfig config) {
      Builder builder = new Builder();
      builder.defaultSessionConfig = config.defaultSessionConfig;
      builder.sessionOptionUnpacker = config.sessionOptionUnpacker;
      builder.defaultCaptureConfig = config.defaultCaptureConfig;
      builder.captureOptionUnpacker = config.captureOptionUnpacker;
      builder.targetRotation = config.targetRotation;
      builder.targetAspectRatio = config.targetAspectRatio;
      return builder;
    }

    public void setDefaultSessionConfig(SessionSettings sessionConfig) {
      this.defaultSessionConfig = sessionConfig;
    }

    public void setSessionOptionUnpacker(SessionOptionUnpacker unpacker) {
      this.sessionOptionUnpacker = unpacker;
    }

    public void setDefaultCaptureConfig(CaptureSettings captureConfig) {
      this.defaultCaptureConfig = captureConfig;
    }

    public void setCaptureOptionUnpacker(CaptureOptionUnpacker unpacker) {
      this.captureOptionUnpacker = unpacker;
    }

    public void setTargetRotation(int rotation) {
      this.targetRotation = rotation;
    }

    public void setTargetAspectRatio(Rational aspectRatio) {
      this.targetAspectRatio = aspectRatio;
    }

    /**
     * Each call builds a new config from the current fields, so setters called later don't change
     * configs already built.
     */
    public PreviewUseCaseConfig getUseCaseConfig() {
      return new PreviewUseCaseConfig(defaultSessionConfig, sessionOptionUnpacker,
          defaultCaptureConfig, captureOptionUnpacker, targetRotation, targetAspectRatio);
    }
  }
}
