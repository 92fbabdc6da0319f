/*
 * Implementations build a use case's config of type C from the given camera's details.
 */
package unnamed;

/** Gives the configuration of a use case for a camera. */
public interface UseCaseConfigProvider<C> {
  C provideConfig(CameraDetails cameraInfo);
}
