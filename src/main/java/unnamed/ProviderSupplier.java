/*
 * Supplier that yields a new SuppliedInstance on each supply call, reached through a shared holder
 * instance.
 */
package unnamed;

public final class ProviderSupplier implements ObjectSupplier {
    public static ProviderSupplier create() {
        return ProviderSupplierHolder.instance();
    }

    @Override
    public final Object supply() {
        return new SuppliedInstance();
    }
}
