/*
 * Declares a source of the key that an instance uses to name its persisted data.
 */
package unnamed;

public interface AppInstance {
    String getPersistenceKey();
}
