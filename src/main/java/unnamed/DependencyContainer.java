/*
 * Looks up dependencies by type, as one value, a set, a provider or a qualified key.
 */
package unnamed;

import java.util.Set;

public interface DependencyContainer {
    Object get(Class type);

    Set getSet(Class type);

    ValueProvider getProvider(Class type);

    Object getQualified(QualifiedKey key);
}
