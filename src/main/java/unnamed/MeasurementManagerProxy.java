package unnamed;

import android.os.IBinder;

/** Talks to a measurement manager in another process through its binder. */
public class MeasurementManagerProxy implements MeasurementManagerInterface {
    public final IBinder remote;

    public MeasurementManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
