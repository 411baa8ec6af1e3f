/*
 * Holds a public listener and has a static getter that reads it from a given manager.
 */
package unnamed;

public class AdLoadManager {
    public AdLoadListener listener;

    public static AdLoadListener getListener(AdLoadManager manager) {
        return manager.listener;
    }
}
