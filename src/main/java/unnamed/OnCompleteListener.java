package unnamed;

public interface OnCompleteListener<TResult> {
    /**
     * Notifies when the task is complete.
     *
     * @param task The completed task.
     */
    void onComplete(Task<TResult> task);
}
