/*
 * Binder stub whose asInterface turns an IBinder into the measurement manager interface.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MeasurementManagerStub extends BinderStub implements MeasurementManagerInterface {
    /**
     * Returns null for a null binder, returns the local object directly when the binder lives in
     * this process, and otherwise wraps it in a proxy for calls to another process.
     */
    public static MeasurementManagerInterface asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.measurement.IMeasurementManager");
        if (iInterface instanceof MeasurementManagerInterface) {
            return (MeasurementManagerInterface) iInterface;
        }
        return new MeasurementManagerProxy(binder);
    }

    protected MeasurementManagerStub() {
        super(null);
    }
}
