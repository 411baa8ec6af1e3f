/*
 * Sends a response to its receiver. One overload takes a plain callback, and the other takes a
 * session, an I/O failure and a retry flag.
 */
package unnamed;

import java.io.IOException;

public interface Dispatcher {
    void dispatch(int code, Object callback, Request request, Response response);

    void dispatch(int code, Session session, Request request, Response response, IOException failure, boolean retryable);
}
