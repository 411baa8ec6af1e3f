/*
 * An abstract base for requests that declares no members.
 */
package unnamed;

public abstract class RequestBase {
}
