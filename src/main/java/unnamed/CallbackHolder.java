/*
 * Holds a session and a callback; the session is volatile, so a write on one thread is seen by
 * others.
 */
package unnamed;

public class CallbackHolder {
    public volatile Session session;
    public Object callback;
}
