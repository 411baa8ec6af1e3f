/*
 * An empty final class with no members or constructor.
 */
package unnamed;

public final class SuppliedInstance {
}
