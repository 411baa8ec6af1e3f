package unnamed;

/** One dependency of a component: which key, and whether it is one value, a set or a provider. */
public final class DependencySpec {
    public static final int REQUIRED = 0;
    public static final int SET = 1;
    public static final int PROVIDER = 2;

    public final QualifiedKey key;
    public final int kind;

    public DependencySpec(QualifiedKey key, int kind) {
        this.key = key;
        this.kind = kind;
    }

    public static DependencySpec required(Class type) {
        return new DependencySpec(QualifiedKey.of(null, type), REQUIRED);
    }

    public static DependencySpec requiredQualified(QualifiedKey key) {
        return new DependencySpec(key, REQUIRED);
    }

    public static DependencySpec setOf(Class type) {
        return new DependencySpec(QualifiedKey.of(null, type), SET);
    }

    public static DependencySpec providerOf(Class type) {
        return new DependencySpec(QualifiedKey.of(null, type), PROVIDER);
    }
}
