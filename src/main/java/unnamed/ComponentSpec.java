/*
 * Describes how to build a component, collected step by step through the builder. builder() takes
 * the type and the interfaces it is served under. Each add() appends one dependency in call order.
 * factory() sets the creation function, and build() hands all of these to the constructor. The
 * container later calls the factory with itself, so the factory can fetch the dependencies it
 * declared.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How to build one component: the type, the interfaces it serves, its dependencies and its factory. */
public final class ComponentSpec {
    /**
     * Called with the container so the component can obtain its dependencies from it.
     */
    public interface Factory {
        Object create(DependencyContainer container);
    }

    public final Class type;
    public final List<Class> interfaces;
    public final List<DependencySpec> dependencies;
    public final Factory factory;

    public ComponentSpec(Class type, List<Class> interfaces, List<DependencySpec> dependencies, Factory factory) {
        this.type = type;
        this.interfaces = interfaces;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static Builder builder(Class type, Class[] interfaces) {
        return new Builder(type, interfaces);
    }

    public static final class Builder {
        private final Class type;
        private final List<Class> interfaces;
        private final List<DependencySpec> dependencies = new ArrayList<>();
        private Factory factory;

        public Builder(Class type, Class[] interfaces) {
            this.type = type;
            // Arrays.asList gives a fixed-size list backed by the caller's array, so entries
            // cannot be added to or removed from the interfaces.
            this.interfaces = Arrays.asList(interfaces);
        }

        public Builder add(DependencySpec dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder factory(Factory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * The built spec receives the builder's own dependency list, and the factory is whatever
         * was last set.
         */
        public ComponentSpec build() {
            return new ComponentSpec(type, interfaces, dependencies, factory);
        }
    }
}
