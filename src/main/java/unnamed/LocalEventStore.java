package unnamed;

/** An event store on this device, with the clocks, settings and schema it works with. */
public class LocalEventStore {
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final StoreConfig config;
    public final SchemaHelper schema;
    public final InstanceProvider packageNameProvider;

    public LocalEventStore(TimeSource wallClock, TimeSource monotonicClock, StoreConfig config, SchemaHelper schema, InstanceProvider packageNameProvider) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schema = schema;
        this.packageNameProvider = packageNameProvider;
    }
}
