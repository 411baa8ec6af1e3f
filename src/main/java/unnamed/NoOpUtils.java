/*
 * Offers a static initialize method whose body is empty, so calling it has no effect.
 */
package unnamed;

public abstract class NoOpUtils {
	public static void initialize() {}
}
