/*
 * Subclasses put their single piece of work in run.
 */
package unnamed;

/** An action run once. */
public abstract class BaseAction {
  public abstract void run();
}
