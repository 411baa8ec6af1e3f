/*
 * An empty marker type for headers; it declares no methods.
 */
package unnamed;

public interface Headers {
}
