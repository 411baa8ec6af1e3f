/*
 * An empty marker type for requests; it declares no methods.
 */
package unnamed;

public interface Request {
}
