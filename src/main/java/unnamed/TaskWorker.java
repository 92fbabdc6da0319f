package unnamed;

/** Does a unit of work. */
public abstract class TaskWorker {

  /** The outcome of a unit of work. */
  public abstract static class Result {
  }
}
