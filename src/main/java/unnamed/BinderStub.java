package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A local binder that answers for itself under its descriptor. */
public class BinderStub extends Binder implements IInterface {
    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
