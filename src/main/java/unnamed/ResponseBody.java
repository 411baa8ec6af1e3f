/*
 * An empty marker type for response bodies; it declares no methods.
 */
package unnamed;

public interface ResponseBody {
}
