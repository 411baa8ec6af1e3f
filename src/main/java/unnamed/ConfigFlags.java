package unnamed;

public final class ConfigFlags {
    /** Navigation result codes that are reported to the tracker: failed and aborted. */
    public static final ConfigFlag GPA_RESULT_CODES = new ConfigFlag("gads:gpa:result_codes", "3,4");
}
