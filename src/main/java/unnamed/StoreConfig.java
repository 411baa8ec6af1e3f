/*
 * An empty marker type for store settings; it declares no methods.
 */
package unnamed;

public interface StoreConfig {
}
