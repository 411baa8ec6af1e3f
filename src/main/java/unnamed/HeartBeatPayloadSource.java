/*
 * Declares a source that supplies a heartbeat payload as an asynchronous result.
 */
package unnamed;

public interface HeartBeatPayloadSource {
    AsyncResult getPayloadAsync();
}
