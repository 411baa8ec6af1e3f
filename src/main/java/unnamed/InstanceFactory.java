/*
 * A provider subtype that adds nothing beyond InstanceProvider's get method.
 */
package unnamed;

public interface InstanceFactory extends InstanceProvider {
}
