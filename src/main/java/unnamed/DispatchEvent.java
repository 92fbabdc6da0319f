/*
 * Wraps a single value, possibly null, that is passed along as an event.
 */
package unnamed;

/** An event carrying one value. */
public final class DispatchEvent {
  public final Object value;

  public DispatchEvent(Object value) {
    this.value = value;
  }
}
