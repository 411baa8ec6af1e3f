package unnamed;

/** The flag values of this process: each flag has the value it was declared with. */
public final class FlagRegistry {
    private static final FlagRegistry INSTANCE = new FlagRegistry();

    public static FlagRegistry getInstance() {
        return INSTANCE;
    }

    public Object getValue(ConfigFlag flag) {
        return flag.defaultValue;
    }
}
