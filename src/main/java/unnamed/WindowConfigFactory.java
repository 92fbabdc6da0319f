/*
 * Starts from the preview defaults for the given camera, sets preview-template session and capture
 * defaults with their option unpackers, then sets the target rotation from the default display.
 * With camera details present, a sensor rotation of 90 or 270 degrees relative to that display
 * picks the rotated aspect ratio, otherwise the default one; with null details no aspect ratio is
 * set.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.view.WindowManager;

/**
 * Builds the default preview use-case configuration, adapted to the current display rotation.
 */
public final class WindowConfigFactory implements UseCaseConfigProvider<PreviewUseCaseConfig> {
    public final WindowManager windowManager;

    public WindowConfigFactory(Context context) {
        // The window manager is fetched once and read for the display rotation on every
        // provideConfig call.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public PreviewUseCaseConfig provideConfig(CameraDetails cameraInfoInternal) {
        PreviewUseCase.Builder config = PreviewUseCase.Builder.fromConfig(PreviewUseCase.DEFAULTS.getConfig(cameraInfoInternal));
        SessionSettings.Builder builder = new SessionSettings.Builder();
        builder.setTemplateType(CameraDevice.TEMPLATE_PREVIEW);
        config.setDefaultSessionConfig(builder.build());
        config.setSessionOptionUnpacker(SessionOptionUnpacker.INSTANCE);
        CaptureSettings.Builder imageConfigBuilder = new CaptureSettings.Builder();
        imageConfigBuilder.setTemplateType(CameraDevice.TEMPLATE_PREVIEW);
        config.setDefaultCaptureConfig(imageConfigBuilder.build());
        config.setCaptureOptionUnpacker(CaptureOptionUnpacker.INSTANCE);
        int rotation;
        boolean isRotateNeeded = false;
        rotation = windowManager.getDefaultDisplay().getRotation();
        config.setTargetRotation(rotation);
        if (cameraInfoInternal != null) {
            // Example: a relative rotation of 90 picks ROTATED_RATIO, while 0 or 180 keeps
            // DEFAULT_RATIO.
            int relativeRotation = cameraInfoInternal.getSensorRotationDegrees(rotation);
            isRotateNeeded = relativeRotation == 90 || relativeRotation == 270;
            config.setTargetAspectRatio(isRotateNeeded ? AspectRatios.ROTATED_RATIO
                    : AspectRatios.DEFAULT_RATIO);
        }

        return config.getUseCaseConfig();
    }
}
