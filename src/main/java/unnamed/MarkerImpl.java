/*
 * Marker implementation with no members; the type alone serves as the marker.
 */
package unnamed;

public final class MarkerImpl implements Marker {
}
