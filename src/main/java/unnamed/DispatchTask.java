/*
 * Defers a consumer call: running it, on whatever thread executes it, passes the payload event's
 * value to the target consumer.
 */
package unnamed;

import com.microsoft.appcenter.utils.async.AppCenterConsumer;

public final class DispatchTask implements Runnable {

    public final AppCenterConsumer target;
    public final DispatchEvent payload;

    public DispatchTask(AppCenterConsumer target, DispatchEvent payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        this.target.accept(this.payload.value);
    }
}
