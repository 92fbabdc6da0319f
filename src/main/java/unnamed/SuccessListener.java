/*
 * Callback that receives the result of a successful operation.
 */
package unnamed;

public interface SuccessListener<TResult> {
  void onSuccess(TResult result);
}
