package unnamed;

/** Receives the values that {@link DispatchTask}s deliver. */
public interface DispatchTarget {
  void accept(Object value);
}
