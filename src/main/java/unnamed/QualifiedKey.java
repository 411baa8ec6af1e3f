package unnamed;

import java.util.Objects;

/** A dependency's type together with the qualifier that tells it apart from others of the type. */
public final class QualifiedKey {
    public final Class qualifier;
    public final Class type;

    public QualifiedKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static QualifiedKey of(Class qualifier, Class type) {
        return new QualifiedKey(qualifier, type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QualifiedKey && ((QualifiedKey) other).qualifier == qualifier && ((QualifiedKey) other).type == type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }
}
