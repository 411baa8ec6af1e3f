/*
 * Hands out one shared clock that reads System.currentTimeMillis, created when the class loads.
 */
package unnamed;

public final class ServiceRegistry {
    private static final TimeSource CLOCK = System::currentTimeMillis;

    public static TimeSource getClock() {
        return CLOCK;
    }
}
