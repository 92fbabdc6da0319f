package unnamed;

/** Configuration of a model. */
public interface ModelConfig {
}
