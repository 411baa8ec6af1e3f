/*
 * Maps string keys to models and clears any model that another put replaces.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Holds each model under its key. */
public class ModelStore {
    private final Map<String, ModelBase> models = new HashMap<>();

    public final ModelBase get(String key) {
        return models.get(key);
    }

    public final void put(String key, ModelBase model) {
        // put returns the model previously under the key, so its onCleared runs once it is
        // dropped; for a new key nothing is cleared.
        ModelBase old = models.put(key, model);
        if (old != null) {
            old.onCleared();
        }
    }
}
