/*
 * Packages a request, its response, an IOException and a retry flag into a Runnable, so
 * dispatching can run later on another thread. When run, it passes these to the dispatcher along
 * with the holder's session and a leading 0.
 */
package unnamed;

import java.io.IOException;

public final class DispatchTask implements Runnable {
    public final CallbackHolder source;
    public final Dispatcher dispatcher;
    public final Request request;
    public final Response response;
    public final IOException failure;
    public final boolean retryable;

    public DispatchTask(
            CallbackHolder source,
            Dispatcher dispatcher,
            Request request,
            Response response,
            IOException failure,
            boolean retryable
    ) {
        this.source = source;
        this.dispatcher = dispatcher;
        this.request = request;
        this.response = response;
        this.failure = failure;
        this.retryable = retryable;
    }

    @Override
    public final void run() {
        // The session is read from the holder when the task runs, not captured in the constructor.
        final Session session = this.source.session;
        this.dispatcher
                .dispatch(
                        0,
                        session,
                        this.request,
                        this.response,
                        this.failure,
                        this.retryable
                );
    }
}
