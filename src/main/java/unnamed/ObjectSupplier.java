/*
 * Declares one supply method that returns an object.
 */
package unnamed;

public interface ObjectSupplier {
    Object supply();
}
