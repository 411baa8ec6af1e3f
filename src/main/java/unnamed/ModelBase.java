package unnamed;

/** A model kept in a ModelStore for as long as its owner lives. */
public abstract class ModelBase {
    /** Called when the store drops the model; releases what the model holds. */
    public void onCleared() {
    }
}
