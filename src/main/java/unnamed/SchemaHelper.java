/*
 * An empty marker type for a schema helper; it declares no methods.
 */
package unnamed;

public interface SchemaHelper {
}
