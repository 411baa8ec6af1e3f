/*
 * A binder interface type for measurement managers, adding nothing to IInterface.
 */
package unnamed;

import android.os.IInterface;

public interface MeasurementManagerInterface extends IInterface {
}
