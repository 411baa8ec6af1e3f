/*
 * An empty listener type for heartbeats; it declares no methods.
 */
package unnamed;

public interface HeartBeatListener {
}
