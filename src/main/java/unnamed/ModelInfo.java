package unnamed;

/** Information about a model. */
public interface ModelInfo {
}
