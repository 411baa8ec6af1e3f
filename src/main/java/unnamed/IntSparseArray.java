/*
 * A raw SparseArray subclass that adds no members of its own.
 */
package unnamed;

import android.util.SparseArray;

public class IntSparseArray extends SparseArray {
}
