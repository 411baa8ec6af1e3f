/*
 * Takes the last navigation time, counts tracked result codes and stores an identifier.
 */
package unnamed;

public interface GpaTracker {
    void setLastNavigationTime(long millis);

    void onTrackedResultCode();

    void setPawId(String pawId);
}
