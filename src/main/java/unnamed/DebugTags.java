/*
 * Writes a short debugging tag for an object: its class name, a brace and its identity hash in
 * hex.
 */
package unnamed;

public final class DebugTags {
    /** Appends the object's simple class name and identity, e.g. "Activity{1a2b3c}". */
    public static void appendShortTag(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
            return;
        }
        String name = object.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the text after the last dot of the full
        // name is used instead, e.g. "Outer$1".
        if (name.length() == 0) {
            name = object.getClass().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        builder.append(name);
        builder.append('{');
        builder.append(Integer.toHexString(System.identityHashCode(object)));
    }
}
