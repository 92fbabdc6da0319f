package unnamed;

import com.google.android.gms.tasks.Task;

public interface OnCompleteListener<TResult> {
    /**
     * Notifies when the task is complete.
     *
     * @param task The completed task.
     */
    void onComplete(Task<TResult> task);
}
