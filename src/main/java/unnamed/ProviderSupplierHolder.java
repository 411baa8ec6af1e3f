/*
 * Holds one ProviderSupplier, created when the class loads, and returns it to every caller.
 */
package unnamed;

public final class ProviderSupplierHolder {
    private static final ProviderSupplier INSTANCE = new ProviderSupplier();

    public static ProviderSupplier instance() {
        return INSTANCE;
    }
}
