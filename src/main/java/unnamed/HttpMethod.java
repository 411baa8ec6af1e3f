/*
 * An empty marker type for HTTP methods; it declares no methods.
 */
package unnamed;

public interface HttpMethod {
}
