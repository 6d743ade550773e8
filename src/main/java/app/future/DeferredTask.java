/*
 * An abstract FutureTask whose wrapped callable returns null, so running it completes with a null
 * result.
 */
package app.future;

import java.util.concurrent.FutureTask;

public abstract class DeferredTask extends FutureTask {

    protected DeferredTask() {
        super(() -> null);
    }
}
