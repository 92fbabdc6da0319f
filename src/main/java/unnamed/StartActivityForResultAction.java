/*
 * When run, asks the activity host to start the stored intent for a result under the given request
 * code.
 */
package unnamed;

import android.content.Intent;

public final class StartActivityForResultAction extends BaseAction {

    public final Intent intent;

    public final ActivityHost activity;

    public final int requestCode;

    public StartActivityForResultAction(Intent intent, ActivityHost activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        // A null intent makes run do nothing, and the activity is not touched.
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
