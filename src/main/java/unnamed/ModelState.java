package unnamed;

/** State of a model. */
public interface ModelState {
}
