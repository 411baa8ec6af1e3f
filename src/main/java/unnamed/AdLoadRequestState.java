/*
 * Holds the ad-load manager that one load request belongs to, fixed when it is built.
 */
package unnamed;

public class AdLoadRequestState {
    public final AdLoadManager adLoader;

    public AdLoadRequestState(AdLoadManager adLoader) {
        this.adLoader = adLoader;
    }
}
