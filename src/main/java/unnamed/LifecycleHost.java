/*
 * An empty marker type for lifecycle hosts; it declares no methods.
 */
package unnamed;

public interface LifecycleHost {
}
