package unnamed;

/** Specification of a model. */
public interface ModelSpec {
}
