/*
 * Factory that builds a LocalEventStore from five providers each time get is called. The first
 * four providers are resolved at build time and passed as two time sources, a store config and a
 * schema helper. The fifth is passed unresolved, so the store can fetch that dependency later.
 */
package unnamed;

public final class ProviderFactory5 implements InstanceFactory {

    public final InstanceProvider firstProvider;

    public final InstanceProvider secondProvider;

    public final InstanceProvider thirdProvider;

    public final InstanceProvider fourthProvider;

    public final InstanceProvider fifthProvider;

    public ProviderFactory5(InstanceProvider firstProvider, InstanceProvider secondProvider, InstanceProvider thirdProvider, InstanceProvider fourthProvider, InstanceProvider fifthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    public static ProviderFactory5 of(InstanceProvider first, InstanceProvider second, InstanceProvider third, InstanceProvider fourth, InstanceProvider fifth) {
        return new ProviderFactory5(first, second, third, fourth, fifth);
    }

    /**
     * config and schema come in as plain objects and are cast here, so a provider that supplies
     * the wrong type fails with ClassCastException at build time.
     */
    public static LocalEventStore create(TimeSource firstClock, TimeSource secondClock, Object config, Object schema, InstanceProvider lastProvider) {
        return new LocalEventStore(firstClock, secondClock, (StoreConfig)config, (SchemaHelper)schema, lastProvider);
    }

    @Override
    public LocalEventStore get() {
        return create((TimeSource)this.firstProvider.get(), 
                (TimeSource)this.secondProvider.get(), 
                this.thirdProvider.get(), 
                this.fourthProvider.get(), 
                this.fifthProvider);
    }
}
