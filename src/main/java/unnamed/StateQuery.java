/*
 * Reports whether something is ready and whether it is still pending.
 */
package unnamed;

public interface StateQuery {
    boolean isReady();
    boolean isPending();
}
