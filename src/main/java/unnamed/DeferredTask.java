package unnamed;

import com.pelmetix.app.MainActivity;

/**
 * Runs the callback on the handler's thread unless the activity is destroyed; kind 0 is a delayed
 * poll, kind 1 a worker's hand-off to the UI thread.
 */
public final class DeferredTask implements Runnable {
    public final MainActivity activity;
    public final Callback callback;
    public final int kind;

    public DeferredTask(MainActivity activity, Callback callback, int kind) {
        this.activity = activity;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Once the activity is destroyed a post that arrives later does nothing, whichever kind it
        // is.
        if (!activity.destroyed) {
            callback.call();
        }
    }
}
