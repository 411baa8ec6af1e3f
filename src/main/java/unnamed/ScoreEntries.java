/*
 * Throws NullPointerException for a null entry and otherwise does nothing at all.
 */
package unnamed;

public final class ScoreEntries {
    public static void process(Object entry) {
        if (entry == null) {
            throw new NullPointerException();
        }
    }
}
