/*
 * Declares a source that reports a heartbeat status for a name, either NONE or GLOBAL.
 */
package unnamed;

public interface HeartBeatStatusSource {
    enum Status {
        NONE,
        GLOBAL
    }

    Status getStatus(String name);
}
