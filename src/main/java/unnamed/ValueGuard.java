/*
 * Throws NullPointerException for a null value and otherwise does nothing at all.
 */
package unnamed;

public final class ValueGuard {
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
