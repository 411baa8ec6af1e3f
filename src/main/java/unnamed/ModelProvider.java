package unnamed;

/** Gives the store's model of a class, made through the factory the first time it is asked for. */
public class ModelProvider {
    public interface Factory {
        ModelBase create(Class modelClass);
    }

    private static final String DEFAULT_KEY = "ModelProvider.DefaultKey";

    public final ModelStore store;
    public final Factory factory;

    public ModelProvider(ModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public ModelBase get(Class modelClass) {
        String key = DEFAULT_KEY + ":" + modelClass.getName();
        ModelBase model = store.get(key);
        if (modelClass.isInstance(model)) {
            return model;
        }
        model = factory.create(modelClass);
        store.put(key, model);
        return model;
    }
}
