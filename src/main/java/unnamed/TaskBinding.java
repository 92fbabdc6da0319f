/*
 * Takes a result source and a result transform for TaskWorker results.
 */
package unnamed;

public final class TaskBinding {

    public TaskBinding(ResultSource<TaskWorker.Result, ?> upstream, ResultTransform<TaskWorker.Result, ?> downstream) {
    }
}
